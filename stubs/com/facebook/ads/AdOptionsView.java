// Stand-in for com.facebook.ads.AdOptionsView of the Facebook Audience Network SDK, which cannot be had here.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The "ad choices" icon row of a native ad; an ordinary LinearLayout that keeps its settings.
 */
public class AdOptionsView extends LinearLayout {
    private int iconColor;
    private boolean singleIcon;

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public AdOptionsView(Context context) {
        super(context);
    }

    public AdOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconColor(int color) {
        iconColor = color;
    }

    public void setSingleIcon(boolean singleIcon) {
        this.singleIcon = singleIcon;
    }

    public void setIconSizeDp(int sizeDp) {
        int px = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        setMinimumHeight(px);
        setMinimumWidth(px);
    }
}
