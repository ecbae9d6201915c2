// Stand-in for the SDK's exchange renderer (not in the project): a loaded full-screen creative.
package com.velvovik.adapters.exchange.rendering.models;

public class ExchangeInterstitialModel {
    private final String adm;

    public ExchangeInterstitialModel(String adm) { this.adm = adm; }

    public String getAdm() { return adm; }
}
