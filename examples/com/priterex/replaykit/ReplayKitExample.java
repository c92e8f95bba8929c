package com.priterex.replaykit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import settings.QualityPreset;

/**
 * The game engine's side of the screen-recording plug-in: initialise, record a moment of play at
 * 720p, stop and save the clip to the gallery. The plug-in answers through the messages sent to
 * the engine's ReplayKitInternal object; the user's consent is given as the system would give it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayKitExample {

    @Test
    public void recordBrieflyAndSave() throws Exception {
        Activity game = ReplayKitHandlerTest.startEngine();
        ReplayKitHandler replayKit = ReplayKitHandler.getInstance();
        replayKit.initialise();

        replayKit.setMicrophoneStatus(false);
        replayKit.startRecording(QualityPreset.QUALITY_720P.ordinal(), 0.5f);
        ReplayKitHandlerTest.answer(game, Activity.RESULT_OK, ReplayKitHandlerTest.consent());
        ReplayKitHandlerTest.await(() -> UnityPlayer.messages.size() == 2); // recording started
        Thread.sleep(200);
        replayKit.stopRecording();
        ReplayKitHandlerTest.await(() -> !replayKit.isRecording());

        replayKit.savePreviewRecordingToGallery("First clip");
        for (String[] message : UnityPlayer.messages) {
            System.out.println(message[0] + "." + message[1] + "(" + message[2] + ")");
        }
        assertEquals("OnReplayKitPreviewSaveSuccess", UnityPlayer.messages.get(4)[1]);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }
}
