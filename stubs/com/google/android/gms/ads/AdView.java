/*
 * Stand-in for the Mobile Ads SDK's banner (see MobileAds): a plain empty view that serves a blank
 * ad. loadAd reports the load to the listener set on the view, posted, so a listener set right
 * after loadAd hears it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.serveBlankAd(() -> adListener);
    }
}
