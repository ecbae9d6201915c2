// Stand-in for Mintegral's CommonBidRequestParams: the placement and unit a bid is asked for.
package com.mbridge.msdk.mbbid.out;

public class CommonBidRequestParams {
    final String placementId;
    final String unitId;

    public CommonBidRequestParams(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public String getPlacementId() { return placementId; }
    public String getUnitId() { return unitId; }
}
