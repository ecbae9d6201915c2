/*
 * Holds the integer resource ID of the launcher icon drawable.
 */
package com.raldavik.mkenin.runner;

public final class R$drawable {
    public static int ic_launcher = 0x7f080228;
}
