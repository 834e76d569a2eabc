// Stand-in for the Unity engine's player, which is not rebuilt here. It holds the activity that
// Unity runs in and logs each message sent to the game's scripts, so a run shows what Unity got.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs the message, whereas the Unity player delivers it to the named method on the named
     * game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + " \"" + message + "\"");
    }
}
