/*
 * Checks AndroidAudioBridge and CallsAudioInterruptionListener against Robolectric shadows:
 * Bluetooth SCO connect and disconnect, speakerphone and communication mode, and recovery after a
 * phone call changes the audio state. The setup provides a headset profile with one connected
 * device, SCO available off call and the connect permission. It also resets two static fields on
 * androidsdkJNI, the render route and a recovery count, which the code under test reads and
 * increments. Because those fields are static, resetting them before each test keeps counts from
 * leaking between tests.
 */
package com.lanrodex.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;

import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdkJNI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    /**
     * Headset object made by Robolectric without running a real constructor; the adapter shadow
     * hands it out as the HEADSET profile proxy.
     */
    private final BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
    private BluetoothDevice device;

    @Before
    public void connectedHeadset() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headset).addConnectedDevice(device);
        // Marks SCO as usable outside a phone call on the shadow, the state connectBluetoothSco is
        // run in.
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Each test starts with an unknown expected route and zero recoveries, so the exact counts
        // asserted below hold.
        androidsdkJNI.renderRoute = VxaRenderRoute.Unknown.swigValue();
        androidsdkJNI.recoveries = 0;
    }

    @Test
    public void bridgeDrivesScoSpeakerModeAndRecoveryAfterACall() throws Exception {
        AndroidAudioBridge bridge = new AndroidAudioBridge(app);
        // Starting voice recognition on the shadow headset brings up headset audio;
        // scoGivesUpWhenNoHeadsetAudioComesUp shows that connectBluetoothSco returns false without
        // this step.
        headset.startVoiceRecognition(device);
        assertTrue(bridge.connectBluetoothSco());
        assertTrue(audio.isBluetoothScoOn());
        bridge.setAudioProcessingMode(VxaAudioProcessingMode.Communication);
        bridge.setSpeakerphoneEnabled(true);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());

        bridge.registerAudioInterruptionListener();
        // Turning the speakerphone off behind the bridge, after it was set on, is the change the
        // interruption listener must notice and recover from.
        audio.setSpeakerphoneOn(false);
        shadowOf(getMainLooper()).idle();
        // Recovery runs off the test thread, so this polls up to 100 times 50 ms, about five
        // seconds, before asserting.
        for (int i = 0; i < 100 && androidsdkJNI.recoveries == 0; i++) Thread.sleep(50);
        assertTrue(androidsdkJNI.recoveries > 0);
        bridge.unregisterAudioInterruptionListener();
        shadowOf(getMainLooper()).idle();

        headset.stopVoiceRecognition(device);
        bridge.disconnectBluetoothSco();
        assertFalse(audio.isBluetoothScoOn());
    }

    @Test
    public void scoGivesUpWhenNoHeadsetAudioComesUp() {
        assertFalse(new AndroidAudioBridge(app).connectBluetoothSco());
    }

    @Test
    public void checkRecoversAfterTheCallWhenModeSpeakerOrScoRouteDiffer() {
        CallsAudioInterruptionListener listener = new CallsAudioInterruptionListener(audio);
        // Inner-class runnable built from the listener, so a single check can be run by hand, one
        // pass per call, without the listener's own scheduling.
        Runnable check = listener.new CheckAudioAndApplyChangesRunnable();
        // With no intended speakerphone state set and the mode left in communication, one check
        // counts one recovery and puts the mode back to normal.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        check.run();
        assertEquals(1, androidsdkJNI.recoveries);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        listener.setIntendedSpeakerphoneState(true);
        // While the mode is MODE_IN_CALL the check does nothing and the count stays at 1; once the
        // mode is normal, speakerphone off against an intended on gives the second recovery.
        audio.setMode(AudioManager.MODE_IN_CALL);
        check.run();
        assertEquals(1, androidsdkJNI.recoveries);
        audio.setMode(AudioManager.MODE_NORMAL);
        check.run();
        assertEquals(2, androidsdkJNI.recoveries);

        // With the speakerphone matching the intent nothing changes; then an expected BluetoothSCO
        // route while SCO is off makes the routes differ and gives the third recovery.
        audio.setSpeakerphoneOn(true);
        check.run();
        assertEquals(2, androidsdkJNI.recoveries);
        androidsdkJNI.renderRoute = VxaRenderRoute.BluetoothSCO.swigValue();
        check.run();
        assertEquals(3, androidsdkJNI.recoveries);
    }
}
