// Small replacement for the notch library, which is not served here, on the Android API: the
// window lays out into the short-edge cutout (API 28+), and the notch is the display's cutout
// (API 29+), handed to the callback once the window's view runs its queue.
package com.smarx.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowManager;

public class NotchScreenManager {
    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Below API 28 this does nothing, while the library also turns on device-specific notch modes
     * on older phones.
     */
    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Reports no notch below API 29 because it reads only Display.getCutout, whereas the library
     * also detects notches on earlier versions. The result arrives only after the decor view runs
     * its queue, never within this call, so a caller must wait for the callback rather than read
     * anything right after getNotchInfo.
     */
    public void getNotchInfo(Activity activity, INotchScreen.NotchScreenCallback callback) {
        activity.getWindow().getDecorView().post(() -> {
            INotchScreen.NotchScreenInfo info = new INotchScreen.NotchScreenInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
                if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                    info.hasNotch = true;
                    info.notchRects = cutout.getBoundingRects();
                }
            }
            callback.onResult(info);
        });
    }
}
