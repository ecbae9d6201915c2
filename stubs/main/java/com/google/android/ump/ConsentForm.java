// Stand-in for Google's UMP ConsentForm: showing it stands for the user agreeing, so consent becomes obtained.
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    /**
     * Shows no form; consent becomes obtained at once and the listener fires synchronously.
     */
    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        if (activity.isFinishing()) {
            listener.onConsentFormDismissed(new FormError(FormError.ErrorCode.INVALID_OPERATION, "Activity is destroyed."));
            return;
        }
        information.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
        listener.onConsentFormDismissed(null);
    }
}
