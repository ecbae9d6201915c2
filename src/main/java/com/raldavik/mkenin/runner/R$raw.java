/*
 * Holds the integer resource ID of one raw resource file.
 */
package com.raldavik.mkenin.runner;

public final class R$raw {
    public static int cas_settings29k = 0x7f110003;
}
