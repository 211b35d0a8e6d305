/*
 * Stand-in for the Mobile Ads SDK's full-screen ad (see MobileAds): it serves a blank ad. loadAd
 * reports the load to the listener set on it, posted, so a listener set right after loadAd hears
 * it; show() shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.serveBlankAd(() -> adListener);
    }

    public void show() {
    }
}
