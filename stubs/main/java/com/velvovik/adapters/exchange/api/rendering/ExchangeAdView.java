// Stand-in for the SDK's exchange renderer (not in the project): shows a banner bid's markup as a plain view.
package com.velvovik.adapters.exchange.api.rendering;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import com.velvovik.adapters.exchange.api.exceptions.ExchangeException;
import com.velvovik.adapters.exchange.configuration.ExchangeConfig;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBid;
import com.velvovik.adapters.exchange.rendering.bidding.ExchangeBidListener;

public class ExchangeAdView extends FrameLayout {
    private ExchangeBidListener listener;

    public ExchangeAdView(Context context, ExchangeConfig config) { super(context); }

    public void setActivityForVideo(Activity activity) {}

    /** Renders on the main thread; markup that is empty fails with loss code 3. */
    public void loadAd(ExchangeBid bid, ExchangeBidListener listener, Object extras) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bid.getAdm() == null || bid.getAdm().isEmpty()) {
                listener.onFailed(new ExchangeException(3, "No bids: empty markup"));
                return;
            }
            View creative = new View(getContext());
            creative.setBackgroundColor(Color.LTGRAY);
            creative.setOnClickListener(v -> listener.onClicked());
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onPrepared();
            listener.onLoaded();
        });
    }

    public void destroy() {
        removeAllViews();
        if (listener != null) listener.onRemoved();
        listener = null;
    }
}
