// Stand-in for Google's UMP ConsentInformation: consent is not required unless a test calls setConsentRequired(true).
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {
        }
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static boolean consentRequired = false;

    /** For tests: whether the user's region requires consent. */
    public static void setConsentRequired(boolean required) {
        consentRequired = required;
    }

    int consentStatus = ConsentStatus.UNKNOWN;

    /**
     * Never calls failure and ignores the activity and params; success runs synchronously, whereas
     * UMP answers after a network request.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        if (consentStatus != ConsentStatus.OBTAINED) {
            consentStatus = consentRequired ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
        }
        success.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return consentStatus;
    }

    public boolean isConsentFormAvailable() {
        return consentStatus != ConsentStatus.NOT_REQUIRED && consentStatus != ConsentStatus.UNKNOWN;
    }
}
