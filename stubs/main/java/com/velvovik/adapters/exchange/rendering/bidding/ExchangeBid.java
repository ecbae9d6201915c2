// Stand-in for the SDK's exchange renderer (not in the project): a winning bid's markup and size in dp.
package com.velvovik.adapters.exchange.rendering.bidding;

public class ExchangeBid {
    private final String adm;
    private int width;
    private int height;

    public ExchangeBid(String adm, int width, int height) {
        this.adm = adm;
        this.width = width;
        this.height = height;
    }

    public String getAdm() { return adm; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    /** A VAST document rather than HTML markup. */
    public boolean getVast() { return adm != null && adm.trim().startsWith("<VAST"); }
}
