// Stand-in for an obfuscated AppLovin internal (name as the adapters use it): the view tracker of a rendered native ad; a() stops it.
package com.applovin.impl.mediation.ads;

import android.view.View;
import com.applovin.impl.sdk.k_2;
import com.applovin.impl.u2_2;

public class b_2 {
    private View view;

    public b_2(u2_2 ad, View view, a_2.a_3 clickDelegate, k_2 sdk) { this.view = view; }

    public void a() { view = null; }
}
