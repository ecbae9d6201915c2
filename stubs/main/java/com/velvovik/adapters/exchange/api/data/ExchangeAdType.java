// Stand-in for the SDK's exchange renderer (not in the project): the kinds of exchange creative.
package com.velvovik.adapters.exchange.api.data;

public enum ExchangeAdType { BANNER, VAST, INTERSTITIAL }
