package com.lanrodex.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdk;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Periodically checks whether audio settings were changed by an interruption such as a phone call,
 * and recovers the audio session once the interruption is over.
 */
public class CallsAudioInterruptionListener {
    private static final String TAG = "CallsAudioIListener";

    /**
     * Audio manager instance which is used to manage audio mode and route during and after the phone call.
     */
    private AudioManager mAudioManager;

    /**
     * This structure is used to save client intended audio settings so we can restore them after
     * audio interruption due to phone call.
     */
    public static class AudioStatus {
        /**
         * Defaults of normal mode and speakerphone off apply until the setters are called.
         */
        public volatile int mIntendedAudioMode = AudioManager.MODE_NORMAL;
        public volatile boolean mIntendedSpeakerphoneState = false;
    }

    /**
     * Client intended audio route and mode, saved so we can restore them after Phone Call interrupts the mic.
     */
    private AudioStatus mAudioStatus = new AudioStatus();

    private ScheduledExecutorService  mHandlePhoneCallAudioInterruptionExecutor = null;

    private BluetoothScoManager mBluetoothScoManager = null;

    /**
     * Constructs audio interruption listener instance that allows to detect phone calls in order to restore audio settings after the phone call.
     * @param audioManager to monitor for changes after the phone call.
     */
    CallsAudioInterruptionListener(AudioManager audioManager) {
        mAudioManager = audioManager;
    }

     /**
     * Queue a runnable to periodically detect when a call interrupts audio.
     * @param context of the application
     */
    private void registerAudioInterruptionListenerInternal(Context context)
    {
        if (context == null) {
            Log.e(TAG, "Context is not initialized (Context is null)");
            return;
        }

        if (mAudioManager == null) {
            Log.e(TAG, "Audio manager is not initialized (Audio Manager is null)");
            return;
        }

        // A second registration is a no-op, so at most one polling task runs.
        if (mHandlePhoneCallAudioInterruptionExecutor != null) {
            return;
        }

        mHandlePhoneCallAudioInterruptionExecutor = Executors.newSingleThreadScheduledExecutor();
        try {
            CheckAudioAndApplyChangesRunnable task = new CheckAudioAndApplyChangesRunnable();
            // The first check runs at once, then 2 seconds after each check ends; with a fixed
            // delay, slow checks never overlap.
            mHandlePhoneCallAudioInterruptionExecutor.scheduleWithFixedDelay(task, 0, 2, TimeUnit.SECONDS);
        } catch (RejectedExecutionException e) {
            // Clearing the field lets a later registration try again.
            mHandlePhoneCallAudioInterruptionExecutor = null;
            Log.e(TAG, "Unable to schedule a task to handle audio interruption recovery.", e);
        }

    }

    /**
     * Dispose task to periodically detect when a call interrupts audio.
     */
    private void unregisterAudioInterruptionListenerInternal() {
        if (mHandlePhoneCallAudioInterruptionExecutor == null) {
            return;
        }

        // Cancels pending checks and interrupts a running one; clearing the field lets a later
        // registration create a new executor.
        mHandlePhoneCallAudioInterruptionExecutor.shutdownNow();

        mHandlePhoneCallAudioInterruptionExecutor = null;
    }

    /**
     * Start listening for an audio interruption caused by phone call.
     * @param context of the application to get main loop instance of the application.
     */
    public void registerAudioInterruptionListener(final Context context) {
        // Register and unregister both run on the main looper, so the executor field is only
        // touched there and the two run in posting order.
        Handler uiThreadHandler = new Handler(context.getMainLooper());
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                registerAudioInterruptionListenerInternal(context);
            }
        });
    }

    /**
     * Stop listening for audio interruption caused by phone calls.
     * @param context of the application to get access to Main RunLoop thread.
     */
    public void unregisterAudioInterruptionListener(final Context context) {
        Handler uiThreadHandler = new Handler(context.getMainLooper());
        uiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                unregisterAudioInterruptionListenerInternal();
            }
        });
    }

    /**
     * Keep reference of the Bluetooth Sco Manager instance so it can be used during interruption handling.
     * @param bluetoothScoManager bluetooth sco manager instance used by the app.
     */
    void setBluetoothScoManager(BluetoothScoManager bluetoothScoManager) {
        mBluetoothScoManager = bluetoothScoManager;
    }

    /**
     * Store audio mode for future reference during interruption.
     * @param audioMode requested by the client and is currently in effect.
     */
    public void setIntendedAudioMode(int audioMode) {
        // Only recorded; the next periodic check compares the live mode against this value.
        mAudioStatus.mIntendedAudioMode = audioMode;
    }

    /**
     * Store speakerphone state for future reference during interruption.
     * @param speakerphoneOn state requested by the client and is currently in effect.
     */
    public void setIntendedSpeakerphoneState(boolean speakerphoneOn) {
        mAudioStatus.mIntendedSpeakerphoneState = speakerphoneOn;
    }

    /**
     * Check if there are any active phone calls, judged by the current audio mode.
     *
     * @return true if MODE_CALL_SCREENING or MODE_IN_CALL or MODE_RINGTONE is set.
     */
    private boolean isInPhoneCall() {
        final int mode = mAudioManager.getMode();

        // While any of these modes is active the phone owns the audio, so recovery waits.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_RINGTONE || mode == AudioManager.MODE_CALL_SCREENING;
    }

    /**
     * Check if all current audio settings route, mode and type match intended audio settings.
     * @return true if audio settings are changed and do not match intended audio settings, othwerwise false.
     */
    private boolean areAudioSettingsChanged() {
        final VxaRenderRoute currentRenderRoute = androidsdk.vxa_get_current_render_route();

        final int currentAudioMode = mAudioManager.getMode();

        final boolean currentSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();

        final boolean isBluetoothConnected = mBluetoothScoManager != null && mBluetoothScoManager.isBluetoothSCOAudioConnected();

        // A Bluetooth SCO render route counts as changed when no headset has SCO audio; without a
        // BluetoothScoManager, every SCO route counts as changed.
        return mAudioStatus.mIntendedAudioMode != currentAudioMode
            || mAudioStatus.mIntendedSpeakerphoneState != currentSpeakerphoneOn
            || (currentRenderRoute == VxaRenderRoute.BluetoothSCO && !isBluetoothConnected);

    }

    /**
     * This is a simple task to check audio status (mode and current route) and apply changes if those are not current.
     *
     */
    public class  CheckAudioAndApplyChangesRunnable implements Runnable {
        @Override
        public void run() {
            // Recovery runs only after the call ends and the settings differ; it repeats on every
            // tick while they still differ, and the mode is reset to normal before the native
            // recovery call.
            if (!isInPhoneCall() && areAudioSettingsChanged()) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                androidsdk.vxa_recover_from_audio_interruption();
            }
        }
    }
}
