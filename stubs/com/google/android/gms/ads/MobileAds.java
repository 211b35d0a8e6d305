/*
 * Stand-in for the Mobile Ads SDK, an ad service that is not rebuilt here: nothing to set up, and
 * every ad that loads is blank.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    /**
     * Reports a blank ad as loaded to the ad's listener, posted, so a listener set right after
     * loadAd hears it.
     */
    static void serveBlankAd(Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener.get() != null) listener.get().onAdLoaded();
        });
    }
}
