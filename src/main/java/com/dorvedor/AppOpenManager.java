/*
 * Keeps one app-open ad loaded and shows it when the whole app returns to the foreground after a
 * pause longer than the cooling time, or when showAdIfAvailable is called directly. The
 * constructor hooks into the process lifecycle and starts the first load. fetchAd walks
 * AD_UNIT_IDS in order and moves to the next unit only when a load fails. Dismissal, show failure
 * and a refused show all lead back into fetchAd, and Unity's OpenAdManager object is messaged when
 * an ad loads and on each show attempt.
 */
package com.dorvedor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.unity3d.player.UnityPlayer;

import java.util.Date;

/**
 * Loads app-open ads for the Unity player, cycling through the ad units in AD_UNIT_IDS, and shows
 * a loaded ad when Unity asks for one.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String AD_UNIT_ID="ca-app-pub-0000000000000000~0000000000";
    private static final String[] AD_UNIT_IDS=new String[]{"ca-app-pub-0000000000000000/0000000001","ca-app-pub-0000000000000000/0000000002","ca-app-pub-0000000000000000/0000000003"};
    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Static, so every instance sees the same flag; it is set once the ad is on screen and cleared
     * when it is dismissed.
     */
    private static boolean isShowingAd = false;
    private final MyApplication myApplication;

    /**
     * ProcessLifecycleOwner sends this when the whole process goes to the background, not for each
     * activity; the time is in epoch milliseconds.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {PauseTime=new Date().getTime();}

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // PauseTime stays 0 until the first pause, and wasMoreThanCoolingTimeAgo returns false for
        // 0, so the first start never shows an ad from here.
        if (wasMoreThanCoolingTimeAgo(PauseTime)) {
            showAdIfAvailable();
        }
    }

    private AppOpenAd appOpenAd = null;
    /**
     * Each fetchAd call replaces this with a new callback.
     */
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Epoch milliseconds of the last successful load, checked against the four-hour limit in
     * isAdAvailable.
     */
    private long loadTime=0;
    private long PauseTime=0;
    /**
     * Index into AD_UNIT_IDS for the next load, kept within 0 to length-1.
     */
    private int currentUnitIndex=0;
    private int succeededUnitIndex=0;
    /**
     * Measured in minutes.
     */
    private int CoolingTime=5;
    public Activity currentActivity;
    public AppOpenManager(MyApplication myApplication) {
        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        // The observer must be registered for onPause and onResume to fire; the load below starts
        // right away so an ad can be ready by the first resume.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        fetchAd();
    }
    public void fetchAd() {
        Log.d(LOG_TAG, "fetchAd");
        // A loaded ad younger than four hours is kept, so repeated calls never replace it.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AppOpenAd ad) {

                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        succeededUnitIndex=currentUnitIndex;
                        // Resetting makes the next round of loads start again from the first unit.
                        currentUnitIndex=0;
                        Log.d(LOG_TAG, "fetchAd - loaded");
                        UnityPlayer.UnitySendMessage("OpenAdManager", "ShouldShowAPPOpen", "");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        Log.d(LOG_TAG, "fetchAd - failed");
                        // try the next ad unit, stop after the last one
                        currentUnitIndex++;
                        // With three units, if units 0 and 1 fail the index reaches 2 and loads
                        // again; if unit 2 also fails the index hits 3, goes back to 0, and no
                        // further load starts until fetchAd is called again.
                        if(currentUnitIndex>=AD_UNIT_IDS.length){
                           currentUnitIndex=0;
                        }
                        else{
                            fetchAd();
                        }
                    }
                };

        AdRequest request = getAdRequest();

        // Every load asks for the portrait format.
        AppOpenAd.load(
                myApplication, AD_UNIT_IDS[currentUnitIndex], request,

                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public void SetCoolingTime(int inTime){
        CoolingTime=inTime;
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    public boolean isAdAvailable() {
        // Four hours is 14,400,000 ms; an older ad counts as unavailable even though appOpenAd is
        // still set, which lets fetchAd load a replacement.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }
    private boolean wasMoreThanCoolingTimeAgo(long startTime) {
        if(startTime==0){
            return false;
        }

        long timeSinceStart = (new Date()).getTime() - startTime;
        long numMilliSecondsPerMinute = 60000 ;
        // CoolingTime is in minutes, so the default of 5 needs more than 300000 ms since
        // startTime.
        return (timeSinceStart > (numMilliSecondsPerMinute * CoolingTime));
    }
    public void showAdIfAvailable() {

        Log.d(LOG_TAG, "ShowAppOpenAds-showAdIfAvailable");
        // The work runs on the UI thread of Unity's current activity, and AppOpenAdsCallBack is
        // sent before the check, so Unity hears of every attempt, whether or not an ad is shown.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run(){
            UnityPlayer.UnitySendMessage("OpenAdManager", "AppOpenAdsCallBack", "");
                if ( !isShowingAd && isAdAvailable()) {
                    Log.d(LOG_TAG, "ShowAppOpenAds-TOSHOW");
                    FullScreenContentCallback fullScreenContentCallback =
                            new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {

                                    // Clearing the ad first makes isAdAvailable false, so the
                                    // fetchAd below really starts a new load.
                                    appOpenAd = null;
                                    isShowingAd = false;
                                    fetchAd();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Drops the ad that could not be shown and loads another.
                                    appOpenAd = null;
                                    fetchAd();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    isShowingAd = true;
                                }
                            };
                    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);

                    // The ad is shown on the public currentActivity field, not on
                    // UnityPlayer.currentActivity, which only supplies the thread above.
                    appOpenAd.show(currentActivity);

                } else {
                    Log.d(LOG_TAG, "Can not show ad." + isShowingAd);
                    // If an ad is loaded and fresh but another is on screen, fetchAd returns at
                    // once; otherwise it starts a load.
                    fetchAd();
                }
            }
        });

    }

    /**
     * Each of these activity callbacks, registered in the constructor, has an empty body.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
