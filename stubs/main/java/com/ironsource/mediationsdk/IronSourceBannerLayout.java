// Stand-in for IronSource's IronSourceBannerLayout: the banner view; on screen it reports the ad's impression.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.unity3d.mediation.LevelPlay;

public class IronSourceBannerLayout extends FrameLayout {
    private ISBannerSize size;
    private String placementName;
    private LevelPlayBannerListener listener;
    AdInfo loadedInfo;
    private boolean impressed;
    boolean destroyed;

    public IronSourceBannerLayout(Context context) { super(context); }

    public Activity getActivity() { return getContext() instanceof Activity ? (Activity) getContext() : null; }

    /** A copy of this layout. */
    protected IronSourceBannerLayout b() {
        IronSourceBannerLayout copy = new IronSourceBannerLayout(getContext());
        copy.setBannerSize(size);
        copy.setPlacementName(placementName);
        return copy;
    }

    public void setBannerSize(ISBannerSize size) { this.size = size; }
    public ISBannerSize getSize() { return size; }
    public String getPlacementName() { return placementName; }
    public void setPlacementName(String name) { placementName = name; }
    public LevelPlayBannerListener getLevelPlayBannerListener() { return listener; }
    public void setLevelPlayBannerListener(LevelPlayBannerListener listener) { this.listener = listener; }
    public boolean isDestroyed() { return destroyed; }

    void onLoaded(AdInfo info) {
        loadedInfo = info;
        impressed = false;
        // A plain gray fill replaces the creative; no ad content is added to the view.
        setBackgroundColor(Color.LTGRAY);
        if (listener != null) listener.onAdLoaded(info);
        if (isAttachedToWindow()) reportImpression();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedInfo != null) reportImpression();
    }

    private void reportImpression() {
        if (impressed || destroyed) return;
        impressed = true;
        LevelPlay.reportImpression(loadedInfo.getAuctionId(), loadedInfo.getInstanceId(), loadedInfo.getRevenue());
    }
}
