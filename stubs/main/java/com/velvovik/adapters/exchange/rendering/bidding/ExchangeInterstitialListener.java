// Stand-in for the SDK's exchange renderer (not in the project): events of a full-screen creative.
package com.velvovik.adapters.exchange.rendering.bidding;

import com.velvovik.adapters.exchange.api.exceptions.ExchangeException;
import com.velvovik.adapters.exchange.api.rendering.ExchangeInterstitialView;
import com.velvovik.adapters.exchange.rendering.models.ExchangeInterstitialModel;

public interface ExchangeInterstitialListener {
    void onViewLoaded(ExchangeInterstitialView view, ExchangeInterstitialModel model);
    void onViewError(ExchangeInterstitialView view, ExchangeException error);
    void onViewReady(ExchangeInterstitialView view);
    void onViewClicked(ExchangeInterstitialView view);
    void onViewCompleted(ExchangeInterstitialView view);
    void onViewHidden(ExchangeInterstitialView view);
    void onViewDismissed(ExchangeInterstitialView view);
}
