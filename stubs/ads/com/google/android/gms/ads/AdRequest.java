// Stand-in for the mobile ads SDK, which is not served here: it shows no ads.
package com.google.android.gms.ads;

/**
 * Stand-in: a request carries nothing.
 */
public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
