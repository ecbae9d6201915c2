/*
 * An immutable error record whose c_2 code, description and varargs parameters are all fixed in
 * the constructor. The code and the description have getters, and each subclass supplies the
 * domain.
 */
package com.unity3d.scar.adapter.common;

/**
 * An adapter error: its code, message and the values it was raised with; subclasses name the domain.
 */
public abstract class m_2 {
    private final c_2 code;
    private final String description;
    private final Object[] params;

    public m_2(c_2 code, String description, Object... params) {
        this.code = code;
        this.description = description;
        this.params = params;
    }

    public abstract String getDomain();

    public c_2 getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
