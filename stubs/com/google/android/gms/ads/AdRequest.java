// Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads, which cannot be had here.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
