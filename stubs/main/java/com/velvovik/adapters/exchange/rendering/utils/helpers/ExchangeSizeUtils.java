// Stand-in for the SDK's exchange renderer (not in the project): dp to px.
package com.velvovik.adapters.exchange.rendering.utils.helpers;

import android.content.Context;

public class ExchangeSizeUtils {
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
