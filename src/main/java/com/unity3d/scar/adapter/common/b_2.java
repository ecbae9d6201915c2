/*
 * Error type whose static factories each pair a c_2 value with a message and positional parameters
 * and pass them to the m_2 base. Placement factories put the placement's c() and d() values first,
 * followed by the message again. Factory e takes only the message as a parameter, and f takes
 * explicit placement and game IDs. getDomain returns the same fixed string for every instance.
 */
package com.unity3d.scar.adapter.common;

public class b_2 extends m_2 {
    /**
     * Leaves the message null; every factory uses the other constructor, which sets it.
     */
    public b_2(c_2 errorCode, Object... params) {
        super(errorCode, null, params);
    }

    public static b_2 a(s4.c_2 placement) {
        // The message embeds the placement's c() value and is also repeated as the last parameter.
        String message = String.format("Cannot show ad that is not loaded for placement %s", placement.c());
        return new b_2(c_2.AD_NOT_LOADED_ERROR, message, placement.c(), placement.d(), message);
    }

    public static b_2 b(String message) {
        return new b_2(c_2.SCAR_UNSUPPORTED, message, new Object[0]);
    }

    public static b_2 c(s4.c_2 placement, String message) {
        return new b_2(c_2.INTERNAL_LOAD_ERROR, message, placement.c(), placement.d(), message);
    }

    public static b_2 d(s4.c_2 placement, String message) {
        return new b_2(c_2.INTERNAL_SHOW_ERROR, message, placement.c(), placement.d(), message);
    }

    public static b_2 e(String message) {
        return new b_2(c_2.INTERNAL_SIGNALS_ERROR, message, message);
    }

    public static b_2 f(String placementId, String gameId, String message) {
        return new b_2(c_2.NO_AD_ERROR, message, placementId, gameId, message);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }

    public b_2(c_2 errorCode, String errorMessage, Object... params) {
        super(errorCode, errorMessage, params);
    }
}
