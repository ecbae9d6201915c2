// Stand-in for AppLovin MAX's MaxAdapterParameters: what MAX hands an adapter for a load.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;
import java.util.Map;

public interface MaxAdapterParameters {
    Bundle getServerParameters();
    Map<String, Object> getLocalExtraParameters();
}
