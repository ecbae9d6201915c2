// Stand-in for AppLovin MAX's MaxAdViewAdapter: a mediation adapter that serves banners.
package com.applovin.mediation.adapter;

import android.app.Activity;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

public interface MaxAdViewAdapter {
    void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat format, Activity activity, MaxAdViewAdapterListener listener);
}
