// Stand-in for Google's UMP UserMessagingPlatform: one consent information per process and a form made from it.
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private static final ConsentInformation information = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return information;
    }

    /**
     * Calls back synchronously and ignores the context; UMP loads the form asynchronously.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        if (information.isConsentFormAvailable()) {
            success.onConsentFormLoadSuccess(new ConsentForm(information));
        } else {
            failure.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION, "No available form"));
        }
    }
}
