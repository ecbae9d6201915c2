// Stand-in for an obfuscated AppLovin internal (name as the adapters use it): holds the click delegate type of a native ad view.
package com.applovin.impl.mediation.ads;

public class a_2 {
    public interface a_3 {}
}
