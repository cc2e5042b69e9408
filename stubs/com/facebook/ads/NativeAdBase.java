// Stand-in for com.facebook.ads.NativeAdBase of the Facebook Audience Network SDK, which cannot be had here.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Common base of NativeAd and NativeBannerAd. No ad network is reachable here, so every load
 * answers "no ad": the listener's onError(ad, AdError.NO_FILL) is posted to the main thread, as
 * the real SDK reports asynchronously.
 */
public abstract class NativeAdBase implements Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private View registeredView;
    private Runnable pendingAnswer;
    private boolean destroyed;

    public NativeAdBase(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener listener = config.listener;
        if (destroyed || listener == null) {
            return;
        }
        if (pendingAnswer != null) {
            mainHandler.removeCallbacks(pendingAnswer);
        }
        pendingAnswer = new Runnable() {
            @Override
            public void run() {
                pendingAnswer = null;
                if (!destroyed) {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        };
        mainHandler.post(pendingAnswer);
    }

    void registerView(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    public void destroy() {
        destroyed = true;
        if (pendingAnswer != null) {
            mainHandler.removeCallbacks(pendingAnswer);
            pendingAnswer = null;
        }
        registeredView = null;
    }

    // No ad is ever loaded here, so there is no advertiser, body or call to action: null, as the
    // real SDK answers before a load succeeds.
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {
        private final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
