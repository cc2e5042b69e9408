// Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads, which cannot be had here.
package com.google.android.gms.ads;

/**
 * Ad event callbacks; as in the real SDK, every method does nothing until overridden.
 */
public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
