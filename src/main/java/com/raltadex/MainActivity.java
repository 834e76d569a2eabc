/*
 * Unity activity that sets orientation and notch-aware full-screen display at creation, reports
 * notch presence and height, checks and requests storage read permission, and builds a list of
 * .mp3 paths. The static list musics is filled either by walking one of four fixed directories
 * (LoadMusic, getimages, recursionFile, with a size filter from isdax and FormetFileSize) or by
 * querying the MediaStore audio table (newclip). listcount and getMusic then read it by index.
 * Each fill starts from a fresh list, and because the list and firstTime are static, all instances
 * share them.
 */
package com.raltadex;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.internal.view.ShowAdView;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends UnityPlayerActivity
{
    /**
     * Static, so only the very first GetPermission call in the process takes the firstTime branch.
     */
    public static Boolean firstTime=true;
    /**
     * Absolute paths of the found .mp3 files, read through listcount and getMusic.
     */
    public static ArrayList<String> musics=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("Unity","MainActivity On Create");
        // API 26 leaves the orientation unspecified; every other version asks for portrait.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.O)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The orientation is requested before super.onCreate runs.
        super.onCreate(savedInstanceState);
        InitScreen();
        new ShowAdView(this);
    }


    /**
     * Both stay false and 0 until the notch callback reports a notch.
     */
    private boolean hasNotch = false;
    private int heightNotch = 0;

    public boolean HasNotch() {
        Log.d("Unity Notch", "Has Notch"+ hasNotch);
        return hasNotch;
    }

    public int GetNotchHeight()
    {
        return heightNotch;
    }

    public void InitScreen()
    {

        NotchScreenManager notchScreenManager= NotchScreenManager.getInstance();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        notchScreenManager.setDisplayInNotch(this);
        notchScreenManager.getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                Log.i("Unity Notch", "Is this screen notch? " + notchScreenInfo.hasNotch);


                if (notchScreenInfo.hasNotch) {
                    for(Rect rect: notchScreenInfo.notchRects) {
                        Log.i("Unity Notch", "notch screen Rect =  " +rect.toShortString() );
                        // When several notch rects are reported, the height of the last one in the
                        // list is kept.
                        heightNotch=rect.height();

                    }
                    hasNotch = true;
                }
            }
        });

    }
    // 1 = granted, 0 = may still ask, -1 = denied permanently
    public int GetPermission(){
        int ret=PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if(ret==PermissionChecker.PERMISSION_GRANTED){
            return 1;
        }else{
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a permanent denial, so firstTime tells them apart: a denied app with no
            // rationale gets 0 on the first call and -1 on every call after.
            if(firstTime||ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                firstTime=false;
                return 0;
            }
            else
                return -1;

        }
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void myRequestPersmission() {
        Log.e("whyyyyyyyyyyyyyyyyyyyyy", "myRequestPersmission: ");
        if(PermissionChecker.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)!=PermissionChecker.PERMISSION_GRANTED){
            Log.e("@@@@", "myRequestPersmission: ");
            // 102 is the request code the permission result callback receives.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        }

    }

    public static int listcount() {
        return musics.size();
    }

    public static String getMusic(int which) {
        // An index outside 0 to listcount()-1 throws IndexOutOfBoundsException.
        return musics.get(which);
    }

    public void LoadMusic(int option) throws IOException {
        // Each scan starts from an empty list.
        musics=new ArrayList<>();
        // getimages fills and returns the static musics, so this assignment keeps the list it just
        // filled.
        musics=getimages(option);
    }

    public static ArrayList<String> getimages(int itemposition) throws IOException {

        // An option other than 0 to 3 scans nothing and returns the list unchanged.
        switch (itemposition) {

            case 0:

                File file = Environment.getDataDirectory();
                // recursionFile appends to musics without clearing it; LoadMusic empties it first.
                recursionFile(file);
                break;
            case 1:

                File file1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
                Log.e("di", file1.getName());
                recursionFile(file1);
                break;
            case 2:
                File inFile = Environment.getExternalStorageDirectory();
                Log.e("di", inFile.getName());
                recursionFile(inFile);
                break;
            case 3:
                File in = Environment.getRootDirectory();
                Log.e("di", in.getName());
                recursionFile(in);
                break;
        }


        if(musics!=null) {
            return musics;
        }

        return null;

    }

    public static void recursionFile(File dir) throws IOException {
        // listFiles returns null for an unreadable directory, and that directory is skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Log.e("filepath",  files.length+"");
        for (File file : files) {

            if (file.isDirectory()) {
                // Depth-first: each subdirectory is walked fully before the next entry.
                recursionFile(file);
            } else {
                //检查文件格式
                Log.e("filename", file.getName());
                // Only .mp3 files of up to "20.99.M" are kept. For example, 500 bytes ("500.00.B")
                // and 15 MB ("15.00.M") pass, and 25 MB or 2 GB fail.
                if (file.getName().endsWith(".mp3") && isdax(file.length())) {
                    musics.add(file.getAbsolutePath());
                    Log.e("path", musics.size()+"  "+file.getAbsolutePath());
                }
            }
        }
    }
    public static Boolean isdax(long size) {
        String audiosize_format = FormetFileSize(size);
        // Splitting "15.00.M" on the literal dot gives ["15", "00", "M"], so the whole part is the
        // first piece and the unit is the last.
        int len = audiosize_format.split("\\.").length;
        int wholePart = Integer.parseInt(audiosize_format.split("\\.")[0]);
        String unit = audiosize_format.split("\\.")[len - 1];
        // && binds tighter than ||, so B and K sizes pass at any value, M passes only with a whole
        // part up to 20, and G never passes.
        if (unit.equals("B") || unit.equals("K") || unit.equals("M") && wholePart <= 20) {
            return true;
        }
        return false;
    }
    public static String FormetFileSize(long fileS) {

        // The "0.00" pattern keeps the leading digit for values under 1, so 0 bytes becomes
        // "0.00.B" and its first dot-split piece is "0"; US symbols keep the decimal point a dot
        // in every locale.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String fileSizeString = "";

        // The limits are 1024, 1024² and 1024³ bytes; for example 1536 bytes is 1.5 KB and formats
        // as "1.50.K".
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + ".B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + ".K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + ".M";
        } else {
            // Sizes of 1 GB and up use the G unit.
            fileSizeString = df.format((double) fileS / 1073741824) + ".G";
        }
        return fileSizeString;
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public void newclip() throws IOException {
        // Replaces the list with the MediaStore results.
        musics=MediaStore(getApplicationContext());
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static ArrayList<String> MediaStore(Context context) throws IOException {
        musics=new ArrayList<>();
        // Asks for every column of external audio, sorted by title key.
        Cursor cursor=context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,null, null, null,MediaStore.Audio.Media.TITLE_KEY);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is
                // missing.
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                // The check is case-sensitive, so a path ending in ".MP3" is skipped.
                if (!name.endsWith(".mp3")){
                    continue;
                }
                musics.add(name);

            }
            // The cursor is closed only after all rows have been read.
            cursor.close();
        }
        return musics;
    }



}
