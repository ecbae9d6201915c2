// Stand-in for the SDK's exchange renderer (not in the project): events of a rendered banner.
package com.velvovik.adapters.exchange.rendering.bidding;

import com.velvovik.adapters.exchange.api.exceptions.ExchangeException;

public interface ExchangeBidListener {
    void onPrepared();
    void onLoaded();
    void onFailed(ExchangeException error);
    void onClicked();
    void onRemoved();
}
