/*
 * Forwards each recording lifecycle callback to a Unity scene object named ReplayKitInternal,
 * choosing one Unity method name per event. The payload is an error message, an output path, or an
 * empty string for events with no data. Every call goes through sendToUnity, which logs the method
 * and payload and then sends them.
 */
package com.priterex.replaykit;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import callbacks.ReplayKitListener;

/**
 * Replay Kit listener implementation. Routes all recording related messages
 * to the [ReplayKitInternal] object in unity code base.
 */
public class UnityReplayKitListener implements ReplayKitListener {

    private final String logTag = "UnityReplayKitListener";

    private void sendToUnity(String methodName, String data) {
        Log.d(logTag, "[Method : " + methodName +"] [Message : " + data + "]");
        // UnitySendMessage takes the target object name, the method to invoke on it and one string
        // argument. The Unity side must define a method with exactly each name used below.
        UnityPlayer.UnitySendMessage("ReplayKitInternal", methodName, data);
    }

    @Override
    public void onInitialiseFailed(String errorMessage) {
        // A null error is replaced by an empty string, so Unity always receives a string argument.
        sendToUnity("OnReplayKitInitialiseFailed", errorMessage != null ? errorMessage : "");
    }

    @Override
    public void onInitialiseSuccess() {
        sendToUnity("OnReplayKitInitialiseSuccess", "");
    }

    @Override
    public void onPrepareRecordingFailed(String errorMessage) {
        sendToUnity("OnReplayKitPrepareRecordingFailed", errorMessage);
    }

    @Override
    public void onPrepareRecordingSuccess() {
        // The success event is sent under the name OnReplayKitPrepareRecordingFinished, and the
        // Unity method must use that name.
        sendToUnity("OnReplayKitPrepareRecordingFinished", "");
    }

    @Override
    public void onPreviewSaveFailed(String errorMessage) {
        sendToUnity("OnReplayKitPreviewSaveFailed", errorMessage);
    }

    @Override
    public void onPreviewSaveSuccess() {
        sendToUnity("OnReplayKitPreviewSaveSuccess", "");
    }

    @Override
    public void onRecordingAvailable(String outputPath) {
        sendToUnity("OnReplayKitRecordingAvailable", outputPath);
    }

    @Override
    public void onRecordingFailed(String errorMessage) {
        // A null error becomes "Unknown Error", so Unity always gets a readable reason.
        sendToUnity("OnReplayKitRecordingFailed", errorMessage != null ? errorMessage : "Unknown Error");
    }

    @Override
    public void onRecordingStarted() {
        sendToUnity("OnReplayKitRecordingStarted", "");
    }

    @Override
    public void onRecordingStopped() {
        sendToUnity("OnReplayKitRecordingStopped", "");
    }

}
