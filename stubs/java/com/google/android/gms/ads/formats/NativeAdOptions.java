// Stand-in for the Google Mobile Ads SDK (play-services-ads, old UnifiedNativeAd API), which is not served here.
// An ad stand-in never delivers an ad: every load ends in the failure callback.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
