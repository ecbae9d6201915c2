// Stand-in for an obfuscated AppLovin internal (name as the adapters use it): the SDK core.
package com.applovin.impl.sdk;

public class k_2 {}
