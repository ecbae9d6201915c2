/*
 * Holds the integer resource ID of one colour as a static, non-final field.
 */
package com.raldavik.mkenin.runner;

public final class R$color {
    public static int ic_background_color = 0x7f0600be;
}
