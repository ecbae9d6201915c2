// Stand-in for Mintegral's BidResponsed: a bid's price and token, and its win and loss notices.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String price;
    private final String bidToken;
    /** The notice sent last: "win", "loss:<code>", or null. */
    public String notice;

    public BidResponsed(String price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public String getPrice() { return price; }
    public String getBidToken() { return bidToken; }

    /**
     * Only records the notice; Mintegral's SDK sends it to its servers.
     */
    public void sendWinNotice(Context context) { notice = "win"; }

    public void sendLossNotice(Context context, BidLossCode code) { notice = "loss:" + code.getCurrentCode(); }
}
