// Stand-in for Mintegral's BidResponsedEx: a bid with its creative id.
package com.mbridge.msdk.mbbid.common;

import com.mbridge.msdk.mbbid.out.BidResponsed;

public class BidResponsedEx extends BidResponsed {
    private final String cid;

    public BidResponsedEx(String price, String bidToken, String cid) {
        super(price, bidToken);
        this.cid = cid;
    }

    public String getCid() { return cid; }
}
