/*
 * Makes the game's calls in the order the scripts make them and prints each answer, while
 * ShadowLog echoes the stubs' "Ads" and "UnityPlayer" lines to standard output in between. Nothing
 * is asserted, so the run passes whatever the results are. The looper is idled after start and
 * again after the ad call, so that posted notch results, ad loads and the show all happen before
 * the run ends.
 */
package com.raltadex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.dorvedor.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The start, not a test: does the host's part (the manifest's startup provider, external storage
 * at -Dmusic=DIR, MainActivity), then makes the calls that the Unity scripts make and prints each
 * result. Run: mvn -q test -Dtest=UnityExample -Dmusic=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        // Must be set before any step that logs, or the lines those steps log are not echoed.
        ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(InitializationProvider.class);
        // Without -Dmusic, System.getProperty returns null and Paths.get throws a
        // NullPointerException before the activity starts.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("music")));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Looper looper = Looper.getMainLooper();
        shadowOf(looper).idle();

        System.out.println("HasNotch: " + activity.HasNotch());
        System.out.println("GetNotchHeight: " + activity.GetNotchHeight());
        System.out.println("GetPermission: " + activity.GetPermission());
        activity.myRequestPersmission();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Prints "nothing" when no request was recorded, for example because the permission was
        // already granted.
        System.out.println("myRequestPersmission asked: " + (asked == null ? "nothing"
                : Arrays.toString(asked.requestedPermissions) + " code " + asked.requestCode));
        activity.LoadMusic(2);
        System.out.println("listcount: " + MainActivity.listcount());
        for (int i = 0; i < MainActivity.listcount(); i++) {
            System.out.println("getMusic(" + i + "): " + MainActivity.getMusic(i));
        }
        // Uses a cooling time of 1 here; the idle that follows lets the posted load answers and
        // the show run before the test returns.
        MyApplication.appOpenManager.SetCoolingTime(1);
        MyApplication.appOpenManager.showAdIfAvailable();
        shadowOf(looper).idle();
    }
}
