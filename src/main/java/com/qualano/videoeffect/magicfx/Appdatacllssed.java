package com.qualano.videoeffect.magicfx;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The AdMob interstitial shown when a screen opens.
 */
public class Appdatacllssed {

    /**
     * Loads an interstitial and shows it once loaded. With showLoading a "loading ad" dialog
     * covers the screen until the load ends either way; without an ad the screen simply goes on.
     */
    public static void displayAdmobINter(final Activity activity, boolean showLoading) {
        final ProgressDialog loading;
        if (showLoading) {
            loading = new ProgressDialog(activity);
            loading.setMessage(activity.getString(R.string.ad_loading));
            loading.setCancelable(false);
            loading.show();
        } else {
            loading = null;
        }
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                dismiss(loading);
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                dismiss(loading);
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private static void dismiss(ProgressDialog loading) {
        if (loading != null) {
            loading.dismiss();
        }
    }
}
