// Stand-in for com.google.android.gms.ads.LoadAdError of Google Mobile Ads, which cannot be had here.
package com.google.android.gms.ads;

/**
 * Why an ad did not load. The stand-ins only ever answer NO_FILL.
 */
public class LoadAdError {
    static final int ERROR_CODE_NO_FILL = 3;

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "LoadAdError(code=" + code + ", message=" + message + ")";
    }
}
