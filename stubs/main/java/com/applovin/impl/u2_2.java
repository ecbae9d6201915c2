// Stand-in for an obfuscated AppLovin internal (name as the adapters use it): a loaded native ad with its two tracking flags.
package com.applovin.impl;

import java.util.concurrent.atomic.AtomicBoolean;

public class u2_2 {
    private final AtomicBoolean first = new AtomicBoolean();
    private final AtomicBoolean second = new AtomicBoolean();

    public AtomicBoolean p0() { return first; }
    public AtomicBoolean n0() { return second; }
}
