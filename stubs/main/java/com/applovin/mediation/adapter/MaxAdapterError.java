// Stand-in for AppLovin MAX's MaxAdapterError: the errors a mediation adapter reports to MAX.
package com.applovin.mediation.adapter;

import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

public class MaxAdapterError implements MaxError {
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError INTERNAL_ERROR = new MaxAdapterError(-5209, "Internal Error");
    public static final MaxAdapterError NO_CONNECTION = new MaxAdapterError(-5207, "No Connection");
    public static final MaxAdapterError TIMEOUT = new MaxAdapterError(-5206, "Timeout");
    public static final MaxAdapterError INVALID_CONFIGURATION = new MaxAdapterError(-5202, "Invalid Configuration");
    public static final MaxAdapterError AD_EXPIRED = new MaxAdapterError(-5213, "Ad Expired");
    public static final MaxAdapterError AD_DISPLAY_FAILED = new MaxAdapterError(-4205, "Ad Display Failed");

    private final int code;
    private final String message;
    private final int thirdPartyCode;
    private final String thirdPartyMessage;

    private MaxAdapterError(int code, String message) { this(code, message, 0, ""); }

    public MaxAdapterError(MaxAdapterError error, int thirdPartyCode, String thirdPartyMessage) {
        this(error.code, error.message, thirdPartyCode, thirdPartyMessage);
    }

    public MaxAdapterError(int code, String message, int thirdPartyCode, String thirdPartyMessage) {
        this.code = code;
        this.message = message;
        this.thirdPartyCode = thirdPartyCode;
        this.thirdPartyMessage = thirdPartyMessage;
    }

    @Override public int getCode() { return code; }
    @Override public String getMessage() { return message; }
    @Override public MaxAdWaterfallInfo getWaterfall() { return null; }
    public int getThirdPartyErrorCode() { return thirdPartyCode; }
    public String getThirdPartyErrorMessage() { return thirdPartyMessage; }
}
