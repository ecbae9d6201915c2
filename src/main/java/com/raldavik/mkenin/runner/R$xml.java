/*
 * Holds the integer resource ID of the network security config XML.
 */
package com.raldavik.mkenin.runner;

public final class R$xml {
    public static int network_security_config = 0x7f150004;
}
