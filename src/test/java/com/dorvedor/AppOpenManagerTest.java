/*
 * Robolectric tests that drive the app-open ad manager through the AppOpenAd stub and read its
 * behaviour back from two log tags: "Ads" for each load and show the stub logs, and "UnityPlayer"
 * for each message sent to the game. The stub's load answers through a main-looper post, so each
 * step is followed by idling the looper before anything is asserted. The failing-units system
 * property picks which ad units fail to load, and the @After method clears it so it cannot leak
 * into the next test.
 */
package com.dorvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.raltadex.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    /**
     * Concatenation appends the digit, so UNIT + 1 is this prefix followed by "1", not an
     * arithmetic sum.
     */
    private static final String UNIT = "ca-app-pub-0000000000000000/000000000";
    /**
     * These are the exact lines the UnityPlayer stub writes for the two messages; the empty quotes
     * stand for an empty message argument.
     */
    private static final String LOADED = "UnitySendMessage OpenAdManager.ShouldShowAPPOpen \"\"";
    private static final String ASKED = "UnitySendMessage OpenAdManager.AppOpenAdsCallBack \"\"";

    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @After
    public void loadEveryUnit() {
        System.clearProperty("ads.failingUnits");
    }

    /**
     * Returns the messages logged under the tag so far in this test, in order; Robolectric clears
     * ShadowLog between tests.
     */
    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(entry -> entry.msg)
                .collect(Collectors.toList());
    }

    @Test
    public void aFailedUnitFallsBackToTheNextWhoseAdIsShownThenFetchedAgain() {
        System.setProperty("ads.failingUnits", UNIT + 1);
        Robolectric.setupActivity(MainActivity.class);
        looper.idle();

        MyApplication.appOpenManager.showAdIfAvailable();
        looper.idle();

        // Unit 1 fails, so unit 2's ad is loaded and shown, and then a new fetch starts again from
        // unit 1 and ends on unit 2.
        assertEquals(List.of("load " + UNIT + 1, "load " + UNIT + 2,
                "show " + UNIT + "2 on MainActivity", "load " + UNIT + 1, "load " + UNIT + 2),
                log("Ads"));
        // Expects one ShouldShowAPPOpen for each successful load and one AppOpenAdsCallBack for
        // the show, in that order.
        assertEquals(List.of(LOADED, ASKED, LOADED), log("UnityPlayer"));
    }

    @Test
    public void afterThreeFailuresItStopsAndTheNextFetchStartsFromTheFirstUnit() {
        System.setProperty("ads.failingUnits", UNIT + 1 + "," + UNIT + 2 + "," + UNIT + 3);
        Robolectric.setupActivity(MainActivity.class);
        looper.idle();
        // Each of the three units is tried once and then loading stops, with no message reaching
        // the game.
        assertEquals(List.of("load " + UNIT + 1, "load " + UNIT + 2, "load " + UNIT + 3),
                log("Ads"));
        assertEquals(List.of(), log("UnityPlayer"));

        System.clearProperty("ads.failingUnits");
        MyApplication.appOpenManager.showAdIfAvailable();
        looper.idle();

        // Index 3 is the first entry after the three failed loads: with nothing failing now, the
        // new fetch must begin at unit 1.
        assertEquals("load " + UNIT + 1, log("Ads").get(3));
        // AppOpenAdsCallBack comes first with no ShouldShowAPPOpen before it, because no ad had
        // loaded; ShouldShowAPPOpen then follows from the new fetch.
        assertEquals(List.of(ASKED, LOADED), log("UnityPlayer"));
    }

    @Test
    public void backFromTheBackgroundShowsTheAdOnlyAfterTheCoolingTime() throws Exception {
        AppOpenManager manager = MyApplication.appOpenManager;
        manager.SetCoolingTime(0);
        // Starts the androidx.startup provider as the host manifest would, so that its
        // initializers run before the activity is created.
        Robolectric.setupContentProvider(InitializationProvider.class);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        looper.idle();
        assertFalse("first start", log("Ads").stream().anyMatch(m -> m.startsWith("show")));

        // With a cooling time of 5, the quick round trip must show nothing; with 0 it must show
        // unit 1's ad.
        manager.SetCoolingTime(5);
        toBackgroundAndBack(controller);
        assertFalse("within 5 minutes", log("Ads").stream().anyMatch(m -> m.startsWith("show")));

        manager.SetCoolingTime(0);
        toBackgroundAndBack(controller);
        assertTrue(log("Ads").contains("show " + UNIT + "1 on MainActivity"));
    }

    private void toBackgroundAndBack(ActivityController<MainActivity> controller)
            throws InterruptedException {
        controller.pause().stop();
        // Moves the main looper's clock past 700 ms, so that tasks delayed on going to the
        // background run before the activity returns.
        looper.idleFor(Duration.ofMillis(700));
        // Also lets real time pass, not just the looper's clock, between leaving and coming back.
        Thread.sleep(2);
        controller.start().resume();
        looper.idle();
    }
}
