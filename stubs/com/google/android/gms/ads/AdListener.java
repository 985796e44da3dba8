// Stand-in for Google Mobile Ads' AdListener (the old form with onAdFailedToLoad(int) and
// onAdLeftApplication). All callbacks are no-ops to override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
