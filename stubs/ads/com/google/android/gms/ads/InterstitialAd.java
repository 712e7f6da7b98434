// Stand-in for the mobile ads SDK, which is not served here: it shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in: loaded as soon as it is asked to load; show() logs and closes it at once through the
 * listener.
 */
public class InterstitialAd {
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;

        Log.i("Ads", "interstitial shown");

        adListener.onAdClosed();
    }
}
