/*
 * Robolectric tests of the calls MainActivity offers the game: window setup at start, the notch
 * query, the storage permission, and two ways of filling the shared static music list. launch
 * builds the activity and then idles the main looper, because the notch stub reports its result
 * through a decor-view post and the ad stub answers its load through a main-looper post. The music
 * list and listcount are static, so every test that reads the list clears or replaces it first.
 */
package com.raltadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.dorvedor.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Copies the list through the same listcount and getMusic calls the game uses, so these calls
     * are tested rather than the field.
     */
    private static List<String> musicList() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < MainActivity.listcount(); i++) {
            list.add(MainActivity.getMusic(i));
        }
        return list;
    }

    /**
     * Writes a zero-filled file of the given size, creating any missing folders, and returns its
     * absolute path, which is the form the music list is compared against.
     */
    private static String file(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file.getAbsolutePath();
    }

    @Test
    public void startsPortraitFullScreenIntoTheNotchAndLoadsAnAd() {
        MainActivity activity = launch();

        assertTrue(activity.getApplication() instanceof MyApplication);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                params.layoutInDisplayCutoutMode);
        // The activity must have handed itself to the shared ad manager, and a loaded ad must
        // already have been reported to the game.
        assertSame(activity, MyApplication.appOpenManager.currentActivity);
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream()
                .anyMatch(log -> log.msg.contains("OpenAdManager.ShouldShowAPPOpen")));
    }

    @Test
    public void notchIsTheDisplayCutoutWithTheHeightOfItsLastRect() {
        MainActivity plain = launch();
        assertFalse(plain.HasNotch());
        assertEquals(0, plain.GetNotchHeight());

        // Sets a cutout with a top rect 80 high (0 to 80) and a bottom rect 40 high (1880 to
        // 1920); GetNotchHeight must give 40, the height of the last rect, not 80.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(
                Insets.of(0, 80, 0, 40), null, new Rect(400, 0, 680, 80), null,
                new Rect(400, 1880, 680, 1920)));
        // A second activity is launched after the cutout is set, so that its notch query sees the
        // cutout.
        MainActivity notched = launch();
        assertTrue(notched.HasNotch());
        assertEquals(40, notched.GetNotchHeight());
    }

    @Test
    public void permissionStateAndRequest() {
        MainActivity activity = launch();
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        // With no grant and no rationale, GetPermission gives 0 while firstTime is true and -1 on
        // the next call; once a rationale would be shown, it gives 0 again.
        MainActivity.firstTime = true;
        assertEquals(0, activity.GetPermission());
        assertEquals(-1, activity.GetPermission());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(read, true);
        assertEquals(0, activity.GetPermission());

        activity.myRequestPersmission();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{read}, asked.requestedPermissions);
        assertEquals(102, asked.requestCode);

        shadowOf(activity.getApplication()).grantPermissions(read);
        assertEquals(1, activity.GetPermission());
        activity.myRequestPersmission();
        // Once the permission is granted, a second request asks for nothing, so the last recorded
        // request is still the earlier one.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void loadMusicFindsTheMp3FilesThatTheSizeRuleKeeps() throws IOException {
        MainActivity activity = launch();
        File root = Environment.getExternalStorageDirectory();
        // Points the public folders at the same root, so the music folder lies inside the tree
        // that mode 2 walks.
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The sizes used are 0, 10, 500 and 2048 bytes, which are kept, and 2L << 30 =
        // 2,147,483,648 bytes, one past the largest int, which is dropped; note.txt is dropped for
        // its extension.
        String small = file(root, "a.mp3", 10);
        String deep = file(root, "deep/sub/b.mp3", 2048);
        String bytes = file(root, "c.mp3", 500);
        file(root, "note.txt", 10);
        try (RandomAccessFile big = new RandomAccessFile(file(root, "big.mp3", 0), "rw")) {
            // setLength gives the file its 2 GiB length without writing those bytes from the test.
            big.setLength(2L << 30);
        }
        String empty = file(music, "empty.mp3", 0);

        MainActivity.musics.clear();
        activity.LoadMusic(1);
        // Mode 1 reads only the public music folder, so only empty.mp3 is found.
        assertEquals(List.of(empty), musicList());

        MainActivity.musics.clear();
        activity.LoadMusic(2);
        // Mode 2 walks the whole root, subfolders included; the paths are compared as a set
        // because the order in which folders are listed is not fixed.
        assertEquals(Set.of(small, deep, bytes, empty), Set.copyOf(musicList()));
        assertEquals(4, MainActivity.listcount());

        // The count must stay 4 under a German default locale, so the size and extension checks
        // must not depend on how the locale formats numbers or text; US is restored afterwards.
        Locale.setDefault(Locale.GERMANY);
        MainActivity.musics.clear();
        activity.LoadMusic(2);
        Locale.setDefault(Locale.US);
        assertEquals(4, MainActivity.listcount());
    }

    @Test
    public void newclipListsTheMp3PathsOfTheMediaStoreReplacingTheList() throws IOException {
        // Registers a fake MediaStore provider: its first query answers null, and every later
        // query gives three rows, one of which is a .wav file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            boolean answered;

            @Override
            public Cursor query(Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {
                if (!answered) {
                    answered = true;
                    // A null cursor must leave the list empty rather than make newclip throw.
                    return null;
                }
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA});
                for (String path : new String[]{"/m/b.mp3", "/m/a.wav", "/m/c.mp3"}) {
                    cursor.addRow(new Object[]{path});
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection,
                              String[] selectionArgs) {
                return 0;
            }
        });
        MainActivity activity = launch();
        activity.newclip();
        assertEquals(0, MainActivity.listcount());
        // Adds an earlier entry so the next check shows that newclip replaces the list instead of
        // appending to it.
        MainActivity.musics.add("/earlier.mp3");

        activity.newclip();

        // Only the .mp3 rows remain, in cursor order.
        assertEquals(List.of("/m/b.mp3", "/m/c.mp3"), musicList());
    }
}
