// Stand-in for IronSource's IronSource: loads test banners on the main thread, the demand-only ones per instance id.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IronSource {
    /** Test revenue of one impression: $0.001, a $1 CPM. */
    static final double TEST_REVENUE = 0.001;

    private static final Map<String, ISDemandOnlyBannerLayout> demandOnlyBanners = new ConcurrentHashMap<>();

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Always loads, with a random auction id and fixed test revenue, and never reports a load
     * failure, while the SDK can fail, for example on no fill.
     */
    public static void loadBanner(IronSourceBannerLayout layout) {
        post(() -> {
            if (layout.isDestroyed()) return;
            String instance = layout.getPlacementName() == null ? "DefaultBanner" : layout.getPlacementName();
            layout.onLoaded(new AdInfo(UUID.randomUUID().toString(), instance, "ironsource", "BID", TEST_REVENUE));
        });
    }

    public static void destroyBanner(IronSourceBannerLayout layout) {
        layout.destroyed = true;
        layout.removeAllViews();
    }

    public static ISDemandOnlyBannerLayout createBannerForDemandOnly(Activity activity, ISBannerSize size) {
        return new ISDemandOnlyBannerLayout(activity, size);
    }

    /** Fails with code 508 when the instance id is empty. */
    public static void loadISDemandOnlyBanner(Activity activity, ISDemandOnlyBannerLayout layout, String instanceId) {
        post(() -> {
            if (layout.isDestroyed()) return;
            if (instanceId == null || instanceId.isEmpty()) {
                if (layout.getBannerDemandOnlyListener() != null)
                    layout.getBannerDemandOnlyListener().onBannerAdLoadFailed(instanceId,
                            new IronSourceError(508, "Instance id is empty"));
                return;
            }
            demandOnlyBanners.put(instanceId, layout);
            layout.onLoaded(instanceId);
        });
    }

    public static void destroyISDemandOnlyBanner(String instanceId) {
        ISDemandOnlyBannerLayout layout = demandOnlyBanners.remove(instanceId);
        if (layout != null) layout.destroy();
    }
}
