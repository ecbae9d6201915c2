// Stand-in for the SDK's exchange renderer (not in the project): loads a full-screen bid's markup; showing plays it to the end.
package com.velvovik.adapters.exchange.api.rendering;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException;
import com.velvovik.adapters.exchange.configuration.ExchangeConfig;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeInterstitialListener;
import com.velvovik.adapters.exchange.rendering.models.ExchangeInterstitialModel;

public class ExchangeInterstitialView {
    private final Host host = new Host();
    private final Renderer renderer = new Renderer();
    private ExchangeInterstitialListener listener;
    private float pubBackGroundOpacity;
    private ExchangeInterstitialModel model;

    public ExchangeInterstitialView(Context context) {}

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public void setInterstitialViewListener(ExchangeInterstitialListener listener) { this.listener = listener; }
    public float getPubBackGroundOpacity() { return pubBackGroundOpacity; }
    public void setPubBackGroundOpacity(float opacity) { pubBackGroundOpacity = opacity; }
    public Host getHost() { return host; }
    public Renderer getRenderer() { return renderer; }

    /** Loads on the main thread; markup that is empty fails with loss code 3. */
    public void loadAd(ExchangeConfig config, ExchangeBid bid) {
        post(() -> {
            ExchangeInterstitialListener l = listener;
            if (l == null) return;
            if (bid.getAdm() == null || bid.getAdm().isEmpty()) {
                l.onViewError(this, new ExchangeException(3, "No bids: empty markup"));
                return;
            }
            model = new ExchangeInterstitialModel(bid.getAdm());
            l.onViewLoaded(this, model);
        });
    }

    public void showVast(Activity activity, ExchangeConfig config) { play(); }

    public void showInterstitial(Activity activity) { play(); }

    /** Ready (on screen), then completed (played to the end), then hidden. */
    private void play() {
        post(() -> {
            ExchangeInterstitialListener l = listener;
            if (l == null || model == null) return;
            l.onViewReady(this);
            l.onViewCompleted(this);
            l.onViewHidden(this);
        });
    }

    public void destroy() {
        listener = null;
        model = null;
    }

    public static class Host {
        private Activity activity;

        public Activity getActivity() { return activity; }
        public void setActivity(Activity activity) { this.activity = activity; }
    }

    public static class Renderer {
        private final Params params = new Params();

        public Params params() { return params; }
    }

    public static class Params {
        private boolean vast;
        private long timeout;

        public boolean isVast() { return vast; }
        public void setVast(boolean vast) { this.vast = vast; }
        public long getTimeout() { return timeout; }
        public void setTimeout(long timeout) { this.timeout = timeout; }
    }
}
