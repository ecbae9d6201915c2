// Stand-in for AppLovin MAX's MaxAdapterResponseParameters: the load parameters with the placement and bid.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterResponseParameters extends MaxAdapterParameters {
    String getThirdPartyAdPlacementId();
    Bundle getCustomParameters();
    String getAdUnitId();
    String getBidResponse();
}
