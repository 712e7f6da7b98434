// Stand-in for the mobile ads SDK, which is not served here: it shows no ads.
package com.google.android.gms.ads;

/**
 * Stand-in: told when an interstitial closes.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
