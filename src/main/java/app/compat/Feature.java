/*
 * Reports whether a platform feature, known by its name, can be used here.
 */
package app.compat;

/**
 * A named platform feature that may or may not be usable on this device.
 */
public interface Feature {

    String getName();

    boolean isSupported();
}
