// Stand-in for the mobile ads SDK, which is not served here: it shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in: initialising does nothing.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
