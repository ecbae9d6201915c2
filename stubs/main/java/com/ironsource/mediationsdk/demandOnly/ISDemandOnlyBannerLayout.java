// Stand-in for IronSource's ISDemandOnlyBannerLayout: a demand-only banner view; on screen it reports shown.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private ISDemandOnlyBannerListener listener;
    private View bannerView;
    private String instanceId;
    private boolean shown;
    private boolean destroyed;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) { this.listener = listener; }
    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() { return listener; }
    public View getBannerView() { return bannerView; }
    public boolean isDestroyed() { return destroyed; }
    public ISBannerSize getSize() { return size; }

    /** Called by the stand-in IronSource once the instance loaded. */
    public void onLoaded(String instanceId) {
        this.instanceId = instanceId;
        // A plain light gray view stands in for the creative, where ironSource's layout shows the
        // network's ad.
        bannerView = new View(getContext());
        bannerView.setBackgroundColor(Color.LTGRAY);
        addView(bannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onBannerAdLoaded(instanceId);
        if (isAttachedToWindow()) reportShown();
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
        bannerView = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bannerView != null) reportShown();
    }

    private void reportShown() {
        if (shown || destroyed) return;
        shown = true;
        if (listener != null) listener.onBannerAdShown(instanceId);
    }
}
