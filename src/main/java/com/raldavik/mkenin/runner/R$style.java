/*
 * Holds the integer resource ID of the GdxTheme style.
 */
package com.raldavik.mkenin.runner;

public final class R$style {
    public static int GdxTheme = 0x7f130158;
}
