/*
 * Runs AndroidAudioManagerHelper against Robolectric's audio shadows. It checks that voice chat
 * mode turns on communication mode and the speakerphone while no headset is present, and returns
 * to normal once a wired headset appears. It also checks that close undoes the audio changes,
 * unregisters receivers and quiets a listener call that is still pending. Each test starts with an
 * echo canceller effect registered and a listener that counts mode-change callbacks in a shared
 * array, so a test can compare counts before and after a step.
 */
package com.lanrodex.coloplextension;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;

import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioEffect;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioManagerHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private final AndroidAudioManagerHelper helper = new AndroidAudioManagerHelper(app);
    /**
     * One-element array so the listener lambda can raise a count the tests read; a lambda may only
     * capture final values, and the array reference stays final while its slot changes.
     */
    private final int[] changes = {0};

    @Before
    public void echoCancellerAvailable() {
        // Registers a pre-processing descriptor of the platform's acoustic echo canceller type
        // with the shadow, so the helper finds one available; the implementation UUID is random.
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_PRE_PROCESSING, "aec", "test"));
        helper.setVoiceChatModeListener(() -> changes[0]++);
    }

    @Test
    public void withoutHeadsetCommunicationAndSpeakerUntilHeadsetPlugsIn() {
        helper.startVoiceChatMode();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        // The listener call is checked only after a second of main-looper time, so the helper may
        // post or delay it rather than make it inside startVoiceChatMode.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(changes[0] > 0);

        // The true flag asks the shadow to notify registered device callbacks, and idling the
        // looper lets the helper react to the new wired headset and leave communication mode.
        shadowOf(audio).addOutputDevice(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build(), true);
        shadowOf(getMainLooper()).idle();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void closeRestoresAndSilencesThePendingListenerEvenBeforeTheHeadsetProxyArrives() {
        helper.startVoiceChatMode();
        helper.startBluetoothMic();
        // An ACL connected broadcast reaches the helper's receiver while the headset profile proxy
        // has not been delivered, which is the pending state close must handle.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
        shadowOf(getMainLooper()).idle();
        // Snapshot of the callback count; after close and two seconds of looper time it must not
        // have grown, so nothing queued before close may still call the listener.
        int told = changes[0];
        helper.close();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(told, changes[0]);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
        // close must also unregister each receiver the helper registered, including the one that
        // took the connect broadcast.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
