/*
 * Drives one recording session for the caller. startRecording stores the capture settings, starts
 * the recording service in the foreground on Android Q and later, and binds to it. When the
 * binding connects, the connection callback gives both listeners, the stored settings and a fresh
 * .mp4 path to ScreenRecordingService.startCapture. The service reports back through
 * ServiceTaskListener, and onServiceTaskEnded reads the output path and unbinds. The bound service
 * reference is the shared state: while it is non-null a session counts as active, and
 * stopRecording either asks the service to stop or reports a failure when nothing is bound.
 */
package com.priterex.replaykit.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import callbacks.RecordingCallback;
import callbacks.ServiceTaskListener;
import utils.RecordingUtils;

/**
 * This class controls the flow of internal service operations
 */
public class RecorderController implements ServiceTaskListener {

    /* Private member data */

    private final String logTag = "RecorderController";
    /**
     * Set when the binding connects, and cleared on unbind or when the system drops the
     * connection. isRecording and stopRecording both read it.
     */
    private ScreenRecordingService screenService;
    /**
     * The connection callback runs asynchronously after bindService. It reads the settings fields,
     * so startRecording assigns them before binding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(logTag, "On recording service connected!");
            screenService = ((ScreenRecordingService.LocalBinder) iBinder).getService();
            // The file is named by the current time in milliseconds, giving a path of the form
            // outputDir/<millis>.mp4. Each session therefore gets a new file.
            String outPath = RecordingUtils.getOutputDirectory(context, false) + "/" +
                     System.currentTimeMillis() + ".mp4";
            // Listeners are attached before startCapture so that callbacks raised on the capture
            // thread reach the caller and this controller.
            screenService.setListeners(listener, RecorderController.this);
            // RESULT_OK is passed as the result code together with projectionIntent, and the
            // service hands both to MediaProjectionManager.getMediaProjection.
            screenService.startCapture(Activity.RESULT_OK,
                    projectionIntent,
                    outPath,
                    audioEnabled,
                    qualityIndex,
                    scale,
                    useMicSource, notificationTitle);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(logTag, "On recording service disconnected!");
            // Android calls this only when the connection is lost unexpectedly, not on
            // unbindService. unbindRecordingService clears the reference itself.
            screenService = null;
        }
    };

    private Context context;
    private RecordingCallback  listener;
    private String recordedPath;

    /**
     * The fields from here to notificationTitle only carry startRecording's arguments to
     * onServiceConnected.
     */
    private boolean audioEnabled;
    private int  qualityIndex;
    private float scale;
    private Intent projectionIntent;
    private boolean useMicSource;

    private String notificationTitle;

    /* Public methods */

    public RecorderController(Context context, RecordingCallback listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onServiceTaskStarted() {
        Log.d(logTag, "Service Task Started!");
    }

    // Called when the service task ends, after the service has cleaned up.
    @Override
    public void onServiceTaskEnded() {
        Log.d(logTag, "Service Task ended!");
        if (screenService != null) {
            recordedPath = screenService.getOutputPath();
            Log.d(logTag, "Recording is available at path : " + recordedPath);
            // Unbinding here lets the service be destroyed after its own stopSelf and returns
            // isRecording to false.
            unbindRecordingService();
        }
    }

    public boolean isRecording() {
        // Recording state is inferred from the binding. It stays true from connection until the
        // task ends; a failed capture setup ends it.
        return screenService != null;
    }

    public void startRecording(final boolean audioEnabled,
                               final int qualityIndex,
                               final float scale,
                               final Intent projectionIntent,
                               final boolean useMicSource, final String notificationTitle) {
        // startForegroundService requires the service to call startForeground soon after it
        // starts, which its onCreate does on Q and later. Before Q the service is only bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(this.context, ScreenRecordingService.class);
            this.context.startForegroundService(intent);
        }
        this.audioEnabled = audioEnabled;
        this.qualityIndex = qualityIndex;
        this.scale = scale;
        this.projectionIntent = projectionIntent;
        this.useMicSource = useMicSource;
        this.notificationTitle = notificationTitle;
        // Binding comes last, after every setting is stored for the connection callback.
        bindRecordingService();
    }

    public void stopRecording() {
        if (screenService != null) {
            // The service stops on its own thread, and the result arrives later through the
            // listener callbacks.
            screenService.stopRecording();
        } else {
            Log.d(logTag, "Screen recording service is null. This means you don't have " +
                    "any active recording yet!");
            // Stopping with no bound service is reported to the caller as a recording failure
            // rather than ignored.
            if (listener != null) {
                listener.onRecordingFailed("Screen recording service is null. This means you don't have " +
                        "any active recording yet!");
            }
        }
    }


    /* Private methods */

    private void bindRecordingService() {
        Log.d(logTag, "Binding recording service...");
        Intent serviceIntent = new Intent(context, ScreenRecordingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The binding keeps it alive
        // until it is unbound.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindRecordingService() {
        Log.d(logTag, "Unbinding recording service...");
        // The reference is cleared right after unbinding, so a later stopRecording takes the
        // failure branch.
        context.unbindService(serviceConnection);
        screenService = null;
    }
}
