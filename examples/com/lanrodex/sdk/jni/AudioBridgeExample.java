package com.lanrodex.sdk.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioManager;

import com.lanrodex.sdk.AndroidAudioBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the voice SDK's side: it creates the project's audio bridge, whose handle the native side
 * keeps, and the native side's calls on that handle reach the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioBridgeExample {
    @Test
    public void voiceSdkStartsAVoiceChatOnTheSpeakerphone() {
        Application app = RuntimeEnvironment.getApplication();
        AndroidAudioBridge bridge = new AndroidAudioBridge(app);
        long handle = IAndroidAudioBridge.getCPtr(bridge);

        androidsdkJNI.IAndroidAudioBridge_setAudioProcessingMode(handle, bridge, VxaAudioProcessingMode.Communication.swigValue());
        androidsdkJNI.IAndroidAudioBridge_setSpeakerphoneEnabled(handle, bridge, true);

        AudioManager audio = app.getSystemService(AudioManager.class);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        bridge.delete();
    }
}
