/*
 * Base adapter that forwards a, b and c unchanged to the delegate in field a and implements e
 * itself by looking up a stored ad by placement ID. This class assigns neither field a nor the
 * entries of map b. d, f and g stay abstract. A failed lookup goes to the error handler as a b_2.f
 * error; otherwise the ad is recorded in c and its show call is passed to l_2.a.
 */
package com.unity3d.scar.adapter.common;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class k_2 implements f_2 {
    protected t4.c_2 a;
    /**
     * A ConcurrentHashMap rejects null keys, so e throws when placementId is null instead of
     * reporting the miss.
     */
    protected Map b = new ConcurrentHashMap<>();
    protected d_2 d;
    protected s4.a_2 c;

    public k_2(d_2 errorHandler) {
        this.d = errorHandler;
    }

    @Override
    public void a(Context context, String gameId, s4.d_2 config, t4.b_2 initCallback) {
        this.a.a(context, gameId, config, initCallback);
    }

    @Override
    public void b(Context context, List placements, t4.b_2 loadCallback) {
        this.a.b(context, placements, loadCallback);
    }

    @Override
    public void c(Context context, boolean allowConsent, t4.b_2 consentCallback) {
        this.a.c(context, allowConsent, consentCallback);
    }

    @Override
    public void e(final Activity activity, String gameId, String placementId) {
        final s4.a_2 ad = (s4.a_2) this.b.get(placementId);
        if (ad == null) {
            // Returns after reporting, so c keeps the ad from the last successful call.
            this.d.handleError(b_2.f(placementId, gameId, "Could not find ad for placement '" + placementId + "'."));
            return;
        }
        // Stored before posting; the runnable shows the ad found for this call.
        this.c = ad;
        l_2.a(new Runnable() {
            @Override
            public void run() {
                ad.show(activity);
            }
        });
    }
}
