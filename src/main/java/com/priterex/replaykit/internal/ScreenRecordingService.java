/*
 * Runs one screen capture session as a bound service. Callers bind, call setListeners, then call
 * startCapture. On a new thread, startCapture obtains a MediaProjection from the granted result,
 * configures a MediaRecorder for MPEG-4 with H.264 video and optional AAC audio, mirrors the
 * screen into the recorder's surface through a virtual display, and starts recording. A session
 * stops through stopRecording, which the max-duration info and the projection's end also call, or
 * through handleRecordingError on a setup exception or recorder error. Both paths finish in
 * cleanUp, which releases the media objects, tells the task listener the session ended, and stops
 * the service.
 */
package com.priterex.replaykit.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import app.recorder.RecordingProfile;
import callbacks.RecordingCallback;
import callbacks.ServiceTaskListener;
import settings.QualityPreset;
import utils.RecordingUtils;

public class ScreenRecordingService extends Service {

   /* Member Data */

    private final String logTag = ScreenRecordingService.class.getSimpleName();
    /**
     * Both listeners are null-checked before each use, so a session also runs without them.
     */
    private RecordingCallback recordingCallback;
    private ServiceTaskListener taskListener;
    /**
     * The binder hands back this instance directly, so it only works for clients in the same
     * process.
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * Kept so that cleanUp can unregister the same instance it registered.
     */
    private ProjectionCallback projectionCallback;

    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    /**
     * Assigned in setupMediaRecorder and read after the session ends by RecorderController and by
     * the onRecordingAvailable callback.
     */
    private String outputPath;

    /**
     * Becomes true only after mediaRecorder.start succeeds. handleRecordingError uses it to decide
     * whether the recorder needs stopping.
     */
    boolean recording = false;

    private final String channelId = "Screen Recording Service Channel Id";
    private final String channelName = "Screen Recording Service Channel";
    /**
     * Minimum importance keeps the required foreground notification as unobtrusive as the system
     * allows.
     */
    private final int channelImportance = NotificationManager.IMPORTANCE_MIN;
    private String notificationTitle;


    /* Public Methods */

    public class LocalBinder extends Binder {

        public  ScreenRecordingService getService() {
            return  ScreenRecordingService.this;
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    // Should be called immediately after binding is done.
    public void setListeners(final RecordingCallback callback, final ServiceTaskListener serviceTaskListener) {
        recordingCallback = callback;
        taskListener = serviceTaskListener;
    }

    public ScreenRecordingService() {
        super();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return  binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android Q on, a media projection must run inside a foreground service of the media
        // projection type. The service therefore goes foreground at creation, before startCapture
        // obtains the projection. buildNotification needs API 26 and is reached only on Q and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Notification id 1 is reused in startCapture, so that call replaces this notification
            // instead of adding a second one.
            startForeground(1, buildNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "Destroying service");
    }

    // Call this method immediately after binding is done.
    public void startCapture(int resultCode,
                             Intent resultData,
                             final String outPath,
                             final boolean audioEnabled,
                             final int qualityIndex,
                             final float scale,
                             final boolean useMicSource, final String notificationTitle) {
        // Stored before buildNotification runs, because it reads this field for the title.
        this.notificationTitle = notificationTitle;
        // The notification built in onCreate had no title yet: it is shown again with this one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(1, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
        Context service = this;
        // Cleared for each new session so an error during setup does not try to stop a recorder
        // that never started.
        recording = false;
        // Setup runs on a new thread. An exception during setup is logged and reported as a failed
        // recording, which releases what was set up and ends the session.
        Runnable recordingTask = new Runnable() {
            @Override
            public void run() {
                try
                {
                    // qualityIndex is used as an ordinal into QualityPreset. An index outside the
                    // enum throws, and the catch below reports it as "UNKNOWN".
                    RecordingProfile profile = RecordingProfile.create(
                            service,
                            QualityPreset.values()[qualityIndex],
                            scale);
                    // The order matters. The projection must exist before the virtual display is
                    // created from it. The recorder must be prepared first so that its input
                    // surface exists for the display. Recording starts only once the display feeds
                    // that surface.
                    setupMediaProjection(resultCode, resultData);
                    setupMediaRecorder(profile, outPath, audioEnabled, useMicSource);
                    setupVirtualDisplay(profile.width, profile.height, RecordingUtils.getScreenDensity(service));
                    startRecordingCapture();

                    // The task listener hears about the start only after capture has actually
                    // begun.
                    if (taskListener != null) {
                        taskListener.onServiceTaskStarted();
                    }
                }
                catch (Exception e) {
                    Log.e(logTag, "Exception : " + e);
                    e.printStackTrace();
                    // Stops the recorder if it started, reports the failure, then runs the same
                    // cleanup as a normal stop.
                    handleRecordingError("UNKNOWN");
                }
            }
        };

        (new Thread(recordingTask)).start();
    }

    public void stopRecording() {
        Log.d(logTag, "Stop recording");
        // The stop work runs off the caller's thread. The recorder is finalized first, then the
        // listener gets onRecordingStopped followed by the output path, and cleanup runs last.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                stopMediaRecorder();
                if (recordingCallback != null) {
                    recordingCallback.onRecordingStopped();
                    recordingCallback.onRecordingAvailable(outputPath);
                }
                cleanUp();
            }
        };

        (new Thread(task)).start();
    }


    /* Private Methods */

    private void cleanUp() {
        Log.d(logTag, "Screen recording cleanup");
        if (mediaRecorder != null) {
            // reset returns the recorder to its idle state before release frees its native
            // resources.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;

            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }

            if (mediaProjection != null) {
                // The callback is unregistered before stop. Otherwise stopping the projection
                // would fire ProjectionCallback.onStop and start a second stop sequence during
                // cleanup.
                mediaProjection.unregisterCallback(projectionCallback);
                mediaProjection.stop();
                mediaProjection = null;
            }
        }

        // RecorderController reads outputPath and unbinds inside this callback, so it must come
        // before the service stops itself.
        if (taskListener != null) {
            taskListener.onServiceTaskEnded();
        }
        // stopForeground(true) removes the notification. stopSelf ends the started state, so once
        // the client unbinds the service is destroyed.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Creates the channel on every call before building a notification on it. The small icon is
     * looked up by the name replaykit_service_icon among the app's raw resources, and
     * getIdentifier yields 0 if no such resource exists.
     */
    private Notification buildNotification() {


        NotificationChannel notificationChannel = new NotificationChannel(
                channelId, channelName, channelImportance);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
            Resources resources=getResources();
            int iconId = resources.getIdentifier("replaykit_service_icon", "raw", getPackageName());
            Log.d("Icon id : ",""+iconId);
            return new Notification.Builder(this, channelId)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(iconId)
                    .setContentTitle(notificationTitle)
                    .build();
        } else {
            // No notification manager available
            return null;
        }
    }

    private void handleRecordingError(String errorReason) {
        // MediaRecorder.stop is only valid after start, so it is skipped when setup failed
        // earlier.
        if (recording) {
            stopMediaRecorder();
        }

        if (recordingCallback != null) {
            recordingCallback.onRecordingFailed(errorReason);
        }

        cleanUp();
    }

    private void setupMediaProjection(int resultCode, Intent resultData) {
        Log.d(logTag, "Setup media projection");
        projectionCallback = new ProjectionCallback();
        mediaProjection = ((MediaProjectionManager)
                getSystemService(Context.MEDIA_PROJECTION_SERVICE)).
                getMediaProjection(resultCode, resultData);

        // Registering with a main-looper handler makes onStop run on the main thread.
        mediaProjection.registerCallback(projectionCallback, new Handler(Looper.getMainLooper()));
    }

    private void setupMediaRecorder(RecordingProfile profile,
                                    String path,
                                    boolean audioEnabled,
                                    boolean useMicSource) throws IOException {
        Log.d(logTag, "Setup media recorder");
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                Log.e("ScreenRecorderFragment", "onInfo - what : " + what + " extra : " + extra);
                // Hitting the maximum duration takes the normal stop path, so the file is
                // finalized and reported as available.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                }
            }
        });

        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                Log.e("ScreenRecorderFragment", "onError - what : " + what + " extra : " + extra);
                // Recorder errors after start are reported with the same "UNKNOWN" reason as setup
                // exceptions.
                handleRecordingError("UNKNOWN");
            }
        });

        RecordingUtils.prepareOutputFile(path);
        // The path is recorded before configuration, so a failure later in setup still leaves
        // outputPath set.
        outputPath = path;
        mediaRecorder.setOutputFile(path);
        // MediaRecorder needs its sources set before setOutputFormat and its size, encoders and
        // rates after it, which fixes the order of these calls.
        if (audioEnabled) {
            // With useMicSource the CAMCORDER source is used, otherwise VOICE_RECOGNITION.
            mediaRecorder.setAudioSource(useMicSource ?
                    MediaRecorder.AudioSource.CAMCORDER : MediaRecorder.AudioSource.VOICE_RECOGNITION);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        try {
            mediaRecorder.setVideoFrameRate(30);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception while setting framerate : " + e);
        }
        mediaRecorder.setVideoSize(profile.width, profile.height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioChannels(2);
        // The audio encoder settings are applied only when an audio source was set: AAC at 128000
        // bit/s, sampled at 96000 Hz.
        if (audioEnabled) {
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setAudioSamplingRate(96000);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        // Bit rate and frame rate come from the profile built for the chosen preset and scale.
        mediaRecorder.setVideoEncodingBitRate(profile.bitRate);
        mediaRecorder.setVideoFrameRate(profile.frameRate);

        // prepare creates the input surface that setupVirtualDisplay passes to the virtual
        // display.
        mediaRecorder.prepare();
    }

    private void setupVirtualDisplay(int width, int height, int dpi) {
        Log.d(logTag, "Setup virtual display");
        // AUTO_MIRROR makes the virtual display show the default screen's contents. It renders at
        // the profile size straight into the recorder surface.
        virtualDisplay = mediaProjection.createVirtualDisplay("Screen Recording",
                width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                mediaRecorder.getSurface(), null, null);
    }

    private void startRecordingCapture() {
        Log.d(logTag, "Start recording");
        // recording is set only after start returns, so a start failure is handled as a setup
        // error without calling stop.
        mediaRecorder.start();
        recording = true;
        if (recordingCallback != null) {
            recordingCallback.onRecordingStarted();
        }
    }

    private void stopMediaRecorder() {
        if (mediaRecorder != null) {
            try {
                // stop can throw, for example when no data was captured. The exception is logged
                // and swallowed so that cleanup and the callbacks still run.
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /* Inner Classes */

    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.d(logTag, "Media recorder stopped");
            // Fires when the system ends the projection. This takes the normal stop path, so the
            // file is finalized and reported as available before cleanUp.
            stopRecording();
        }
    }

}
