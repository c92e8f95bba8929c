package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game engine's UnityPlayer (the engine is not part of this tree): the activity
 * the engine runs in, and a message channel that logs each message and keeps it in {@link #messages}
 * as {gameObject, method, message}, in the order sent, for the engine side to read.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        messages.add(new String[] {gameObject, method, message});
    }
}
