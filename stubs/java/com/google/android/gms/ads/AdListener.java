// Stand-in for the Google Mobile Ads SDK (play-services-ads, old UnifiedNativeAd API), which is not served here.
// An ad stand-in never delivers an ad: every load ends in the failure callback.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
