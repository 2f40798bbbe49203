// Stand-in for the Google Mobile Ads SDK (play-services-ads, old UnifiedNativeAd API), which is not served here.
// An ad stand-in never delivers an ad: every load ends in the failure callback.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Reports "no fill" to the listener on the main thread; isLoaded() stays false.
     */
    public void loadAd(AdRequest request) {
        if (adListener == null) {
            return;
        }
        final AdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
