// Stand-in for com.facebook.ads.NativeAd of the Facebook Audience Network SDK, which cannot be had here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * A native ad with media; loads answer "no ad" (see NativeAdBase).
 */
public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        registerView(view);
    }
}
