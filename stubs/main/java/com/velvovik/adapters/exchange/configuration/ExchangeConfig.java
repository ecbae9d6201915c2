// Stand-in for the SDK's exchange renderer (not in the project): what a creative is rendered as.
package com.velvovik.adapters.exchange.configuration;

import android.util.Size;
import com.velvovik.adapters.exchange.api.data.ExchangeAdType;

public class ExchangeConfig {
    private Size size;
    private ExchangeAdType adType = ExchangeAdType.BANNER;
    private boolean rewarded;
    private int timeout;

    public Size getSize() { return size; }
    public void setSize(Size size) { this.size = size; }
    public ExchangeAdType getAdType() { return adType; }
    public void setAdType(ExchangeAdType adType) { this.adType = adType; }
    public boolean isRewarded() { return rewarded; }
    public void setRewarded(boolean rewarded) { this.rewarded = rewarded; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
}
