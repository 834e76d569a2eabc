// Stand-in for the ad service's app-open ad, which is not served here. load answers on the main
// thread, as the service does: each ad unit gets an ad, except the units listed in the system
// property "ads.failingUnits" (comma-separated ids), which fail to load. show logs the ad on the
// activity, then reports it shown and closed, as if the user closed it.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.Arrays;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    private static final String TAG = "Ads";

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private AppOpenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    /**
     * Ignores the context, request and orientation and makes no network request, whereas the
     * library fetches an ad from the service. The failing-units property is read only when the
     * posted task runs, not when load is called, so a change to the property before the looper
     * idles still decides the outcome.
     */
    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback callback) {
        Log.i(TAG, "load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Arrays.asList(System.getProperty("ads.failingUnits", "").split(","))
                    .contains(adUnitId)) {
                callback.onAdFailedToLoad(new LoadAdError());
            } else {
                callback.onAdLoaded(new AppOpenAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Both callbacks run before show returns, so code placed after show already sees the ad
     * dismissed; with the library, dismissal comes later, only when the user closes the ad.
     * onAdImpression is never called here.
     */
    public void show(Activity activity) {
        if (activity == null) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError());
            return;
        }
        Log.i(TAG, "show " + adUnitId + " on " + activity.getClass().getSimpleName());
        fullScreenContentCallback.onAdShowedFullScreenContent();
        // Throws NullPointerException if no callback was set; the library shows the ad without
        // one.
        fullScreenContentCallback.onAdDismissedFullScreenContent();
    }
}
