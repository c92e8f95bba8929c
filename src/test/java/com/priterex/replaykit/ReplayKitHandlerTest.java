/*
 * Drives ReplayKitHandler through its recording, failure, permission and preview flows in
 * Robolectric, with UnityPlayer collecting the messages the handler sends to the game. The static
 * helpers are public so other tests can reuse them: startEngine resets the engine state, consent
 * builds a media projection result, answer delivers the result of the last activity started for
 * result, and await polls for work done on other threads. A typical test calls a handler method,
 * answers the request it raised, waits for the expected messages and then checks their order
 * through messages().
 */
package com.priterex.replaykit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.recorder.RecordingProfileTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import utils.RecordingUtils;

@RunWith(RobolectricTestRunner.class)
public class ReplayKitHandlerTest {
    private Activity activity;
    private ReplayKitHandler handler;

    /** A fresh engine process: the handler's singleton is made anew for the engine's activity. */
    public static Activity startEngine() {
        System.setProperty("robolectric.bindRealServices", "true"); // bindService runs the manifest's service
        // Set through reflection because the test has no other way to clear it; without this, a
        // recording or preview left by an earlier test would stay in the handler.
        ReflectionHelpers.setStaticField(ReplayKitHandler.class, "INSTANCE", null);
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Adds a video encoder through RecordingProfileTest before any recording starts in this
        // engine.
        RecordingProfileTest.addVideoEncoder();
        return UnityPlayer.currentActivity;
    }

    /** Where the system tells the last projection started that it ended. */
    static IMediaProjectionCallback systemSide;

    /** The system's answer to the consent: a projection token whose projection accepts every call. */
    public static Intent consent() {
        // The proxy gives true for boolean results, 0 for int results and null for everything
        // else; start also keeps the callback it was passed, so a test can end the projection the
        // way the system would.
        Object projection = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (p, method, args) -> {
                    if (method.getName().equals("start")) {
                        systemSide = (IMediaProjectionCallback) args[0];
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE
                            : method.getReturnType() == int.class ? (Object) 0 : null;
                });
        // attachInterface makes queryLocalInterface return the proxy for this descriptor, so code
        // that turns the token back into an IMediaProjection gets it in process with no real
        // binder call.
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) projection, "android.media.projection.IMediaProjection");
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }

    /** Answers the request (consent or runtime permissions) that the activity started last. */
    public static void answer(Activity activity, int resultCode, Intent data) {
        // Idling first lets a request posted to the main looper start its activity before it is
        // looked up; idling afterwards runs whatever the result handling posted.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries 25 ms apart, about five seconds; the final assert turns a timeout into a
        // test failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> messages() {
        List<String> sent = new ArrayList<>();
        for (String[] message : UnityPlayer.messages) {
            // Each message must go to the ReplayKitInternal object and becomes method:argument, so
            // an empty argument leaves the trailing colon seen in the expected lists.
            assertEquals("ReplayKitInternal", message[0]);
            sent.add(message[1] + ":" + message[2]);
        }
        return sent;
    }

    @Before
    public void setUp() {
        activity = startEngine();
        handler = ReplayKitHandler.getInstance();
    }

    @After
    public void tearDown() {
        // The property set in startEngine is process-wide, so it is cleared after each test to
        // keep later tests from binding real services.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void recordsThroughTheBoundServiceIntoATimestampedFile() throws Exception {
        handler.initialise();
        // The first startRecording raises the consent request; after the answer, two messages
        // arrive: initialise success and recording started.
        handler.startRecording(0, 0.5f);
        answer(activity, Activity.RESULT_OK, consent());
        await(() -> UnityPlayer.messages.size() == 2);
        assertTrue(handler.isRecording());
        // A second startRecording while recording must not start another service, so the count of
        // started services stays the same.
        int services = shadowOf(activity.getApplication()).getAllStartedServices().size();
        handler.startRecording(0, 0.5f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(services, shadowOf(activity.getApplication()).getAllStartedServices().size());

        handler.stopRecording();
        await(() -> !handler.isRecording());
        String path = handler.getRecordingPath();
        // The file name is digits only, followed by .mp4, directly under the output directory.
        assertTrue(path, path.matches(RecordingUtils.getOutputDirectory(activity, false) + "/\\d+\\.mp4"));
        assertTrue(new File(path).isFile());
        // Stopped comes before available, and available carries the same path that
        // getRecordingPath returns.
        assertEquals(Arrays.asList("OnReplayKitInitialiseSuccess:", "OnReplayKitRecordingStarted:",
                "OnReplayKitRecordingStopped:", "OnReplayKitRecordingAvailable:" + path), messages());
    }

    @Test
    public void aFailedSetupOrTheSystemEndingTheProjectionEndsTheSessionAndTellsTheGame() throws Exception {
        handler.startRecording(0, 0.5f);
        // An empty Intent as the consent data carries no projection token, so setup fails, the
        // game gets one failure message with UNKNOWN and recording ends.
        answer(activity, Activity.RESULT_OK, new Intent());
        await(() -> UnityPlayer.messages.size() == 1 && !handler.isRecording());
        assertEquals(Arrays.asList("OnReplayKitRecordingFailed:UNKNOWN"), messages());

        // A second engine start clears the messages and the singleton, so the second scenario is
        // checked on its own.
        activity = startEngine();
        handler = ReplayKitHandler.getInstance();
        handler.startRecording(0, 0.5f);
        answer(activity, Activity.RESULT_OK, consent());
        await(() -> UnityPlayer.messages.size() == 1);
        // Calling the saved callback's onStop acts as the system ending the projection; the
        // handler must stop and still produce the file and the same messages as a stop by hand.
        systemSide.onStop();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !handler.isRecording());
        String path = handler.getRecordingPath();
        assertTrue(new File(path).isFile());
        assertEquals(Arrays.asList("OnReplayKitRecordingStarted:", "OnReplayKitRecordingStopped:",
                "OnReplayKitRecordingAvailable:" + path), messages());
    }

    @Test
    public void prepareAsksTheMissingPermissionsThenTheConsentOnce() {
        // stopRecording with nothing recording only sends the failure that starts with "Screen
        // recording service is null", which is removed first from the list below.
        handler.stopRecording();
        // With the microphone on and RECORD_AUDIO not granted, prepare asks for permissions, and
        // answering OK without granting still fails with MICROPHONE_PERMISSION_UNAVAILABLE.
        handler.setMicrophoneStatus(true);
        handler.prepareRecording();
        answer(activity, Activity.RESULT_OK, null);
        // Once the permission is granted, the next prepare goes straight to the consent request,
        // and a cancel gives SCREEN_RECORDING_PERMISSION_UNAVAILABLE.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        handler.prepareRecording();
        answer(activity, Activity.RESULT_CANCELED, null);
        handler.prepareRecording();
        answer(activity, Activity.RESULT_OK, consent());
        // Once consent has been given, prepare finishes without starting any activity and reports
        // finished a second time.
        handler.prepareRecording();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        List<String> sent = messages();
        assertTrue(sent.remove(0).startsWith("OnReplayKitRecordingFailed:Screen recording service is null"));
        assertEquals(Arrays.asList("OnReplayKitPrepareRecordingFailed:MICROPHONE_PERMISSION_UNAVAILABLE",
                "OnReplayKitPrepareRecordingFailed:SCREEN_RECORDING_PERMISSION_UNAVAILABLE",
                "OnReplayKitPrepareRecordingFinished:", "OnReplayKitPrepareRecordingFinished:"), sent);
    }

    @Test
    public void previewSaveShareAndDiscardUseTheRecording() throws Exception {
        // Before any recording exists, preview and discard return false, save reports
        // PREVIEW_UNAVAILABLE and share starts nothing.
        assertFalse(handler.previewRecording());
        handler.savePreviewRecordingToGallery("clip");
        handler.sharePreviewRecording("title", "message");
        assertFalse(handler.discardRecording());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A file written into the output directory and passed to onRecordingAvailable is enough to
        // make a preview available, without a recording session.
        File file = new File(RecordingUtils.getOutputDirectory(activity, false), "1.mp4");
        Files.write(file.toPath(), "clip".getBytes());
        handler.onRecordingAvailable(file.getPath());
        assertTrue(handler.previewRecording());
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The view intent opens the file through a FileProvider content URI with type video/mp4
        // and flags 1, FLAG_GRANT_READ_URI_PERMISSION.
        assertEquals("content://app.host.replaykit.fileprovider/recordings/1.mp4 video/mp4 1",
                view.getData() + " " + view.getType() + " " + view.getFlags());
        handler.savePreviewRecordingToGallery("clip");
        // Saving inserts a MediaStore video row whose relative path lies under Movies; the check
        // reads the first insert the shadow content resolver recorded.
        assertEquals("Movies/app.host", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        handler.sharePreviewRecording("title", "message");
        // Sharing starts an intent that wraps the send intent in EXTRA_INTENT; that send intent
        // carries the same content URI as the preview, plus the message text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(view.getData(), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("message", send.getStringExtra(Intent.EXTRA_TEXT));
        // Discard deletes the file and clears the preview, so neither the file nor
        // isPreviewAvailable remains.
        assertTrue(handler.discardRecording());
        assertFalse(file.exists() || handler.isPreviewAvailable());

        assertEquals(Arrays.asList("OnReplayKitPreviewSaveFailed:PREVIEW_UNAVAILABLE",
                "OnReplayKitRecordingAvailable:" + file.getPath(), "OnReplayKitPreviewSaveSuccess:"), messages());
    }
}
