/*
 * Its constructor only overwrites the shared manager's activity, so MyApplication.onCreate must
 * have run first, or appOpenManager is still null.
 */
package android.support.v4.internal.view;

import android.app.Activity;

import com.dorvedor.MyApplication;

/**
 * Hands the activity to the app's AppOpenManager, which shows its app-open ads on it.
 */
public class ShowAdView {
    public ShowAdView(Activity activity) {
        MyApplication.appOpenManager.currentActivity = activity;
    }
}
