/*
 * Manages audio routing for in-app voice chat and, optionally, a Bluetooth headset microphone. The
 * voice chat part picks the audio mode and speakerphone state from whether a headset-type output
 * is present and whether echo cancelling is available. It re-evaluates that choice on headset plug
 * broadcasts and on audio device changes, then notifies an optional listener a second later. The
 * Bluetooth part obtains the headset profile proxy asynchronously and starts voice recognition on
 * a connected headset. close() sets a shared flag that makes late callbacks return early,
 * unregisters only what the start methods registered, and restores MODE_NORMAL.
 */
package com.lanrodex.coloplextension;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * This class includes helpers for audio settings.
 */
public class AndroidAudioManagerHelper implements Cloneable {
    BluetoothAdapter mBluetoothAdapter;
    BluetoothHeadset mBluetoothHeadset;
    BluetoothDevice mConnectedHeadset;
    Context mContext;
    AudioManager mAudioManager;
    Handler mHandler;
    /**
     * Set by close(). The receivers, the delayed runnables and the profile proxy callback check it
     * and do nothing once it is true.
     */
    boolean mIsClosed;
    boolean mUseBluetooth;
    VoiceChatModeListener mVoiceChatModeListener;
    boolean mVoiceChatMode;
    /**
     * Set when changeVoiceChatMode toggles the speakerphone, so that close() turns the
     * speakerphone off again.
     */
    boolean mChangeSpeakerphoneOn;

    public AndroidAudioManagerHelper(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Bound to the main looper, so delayed listener notifications and voice recognition
        // restarts run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

//#region Voice Chat Mode

    public interface VoiceChatModeListener {
        void onChanged();
    }

    /**
     * The receiver and device callback are registered before the first evaluation, so a route
     * change right after start is not missed. The mVoiceChatMode flag tells close() to unregister
     * both; with a null handler, device callbacks are delivered on the main looper.
     */
    public void startVoiceChatMode() {
        mVoiceChatMode = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mHeadsetPlugReceiver, filter);

        mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, null);

        changeVoiceChatMode();
    }

    public boolean isAvailableAEC() {
        return AcousticEchoCanceler.isAvailable();
    }

    public int getMode() {
        return mAudioManager.getMode();
    }

    public void setVoiceChatModeListener(VoiceChatModeListener listener) {
        mVoiceChatModeListener = listener;
    }

    BroadcastReceiver mHeadsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null || mIsClosed) {
                return;
            }

            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                changeVoiceChatMode();
            }
        }
    };

    AudioDeviceCallback mAudioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            changeVoiceChatMode();
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            changeVoiceChatMode();
        }
    };

    /**
     * Returns true at the first output that is wired, USB or Bluetooth (A2DP or SCO). Built-in
     * speaker or earpiece outputs never count, and an empty device list gives false.
     */
    public boolean isHeadsetOn() {
        AudioDeviceInfo[] audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (int i = 0; i < audioDevices.length; i++) {
            AudioDeviceInfo device = audioDevices[i];

            if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || device.getType() == AudioDeviceInfo.TYPE_USB_DEVICE
                    || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decision example: headset present gives MODE_NORMAL and forces the speakerphone off; no
     * headset with echo cancelling gives MODE_IN_COMMUNICATION with the speakerphone on; no
     * headset without echo cancelling gives MODE_NORMAL and leaves the speakerphone untouched.
     */
    public void changeVoiceChatMode() {
        if (isHeadsetOn() || !isAvailableAEC()) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);

            if (isHeadsetOn()) {
                if (mAudioManager.isSpeakerphoneOn()) {
                    mChangeSpeakerphoneOn = true;
                    mAudioManager.setSpeakerphoneOn(false);
                }
            }
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            if (!mAudioManager.isSpeakerphoneOn()) {
                mChangeSpeakerphoneOn = true;
                mAudioManager.setSpeakerphoneOn(true);
            }
        }

        if (mVoiceChatModeListener != null) {
            // The listener fires 1000 ms after the change, and the callback is skipped if close()
            // ran in the meantime.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIsClosed) {
                        return;
                    }
                    mVoiceChatModeListener.onChanged();
                }
            }, 1000);
        }
    }

//#endregion
//#region Bluetooth

    public void startBluetoothMic() {
        // Tells close() to unregister the ACL receiver and release the headset proxy.
        mUseBluetooth = true;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The proxy is delivered later through mBluetoothProfileServiceListener, not returned
        // here.
        mBluetoothAdapter.getProfileProxy(mContext, mBluetoothProfileServiceListener, BluetoothProfile.HEADSET);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        mContext.registerReceiver(mBluetoothReceiver, filter);
    }

    /**
     * On connect, keeps the proxy and starts voice recognition on the first connected headset. If
     * none is connected yet, the ACL receiver starts it later.
     */
    BluetoothProfile.ServiceListener mBluetoothProfileServiceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // A proxy arriving after close is closed at once.
            if (mIsClosed) {
                mBluetoothAdapter.closeProfileProxy(profile, proxy);
                return;
            }
            mBluetoothHeadset = (BluetoothHeadset)proxy;

            List<BluetoothDevice> headsets = mBluetoothHeadset.getConnectedDevices();

            if (headsets.size() > 0) {
                mConnectedHeadset = headsets.get(0);

                mBluetoothHeadset.startVoiceRecognition(mConnectedHeadset);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // mConnectedHeadset is kept here, so a later ACL broadcast or close() can still act on
            // it.
            if (mBluetoothHeadset != null && mConnectedHeadset != null) {
                mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
            }

            mBluetoothHeadset = null;
        }
    };

    /**
     * Any ACL connection replaces mConnectedHeadset with the device from the intent. Voice
     * recognition starts one second later, and only if the proxy has arrived by then.
     */
    BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null || mIsClosed) {
                return;
            }

            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mIsClosed) {
                            return;
                        }

                        if (mBluetoothHeadset != null && mConnectedHeadset != null) {
                            mBluetoothHeadset.startVoiceRecognition(mConnectedHeadset);
                        }
                    }
                }, 1000);
            }
        }
    };

//#endregion

    public void close() {
        // Set first so that callbacks and delayed runnables arriving during or after teardown
        // return early.
        mIsClosed = true;

        if (mUseBluetooth) {
            mContext.unregisterReceiver(mBluetoothReceiver);

            mAudioManager.setBluetoothScoOn(false);
            if (mBluetoothHeadset != null && mConnectedHeadset != null) {
                mBluetoothHeadset.stopVoiceRecognition(mConnectedHeadset);
                mConnectedHeadset = null;
            }
            if (mBluetoothHeadset != null) {
                mBluetoothAdapter.closeProfileProxy(BluetoothHeadset.HEADSET, mBluetoothHeadset);
                mBluetoothHeadset = null;
            }
        }

        if (mVoiceChatMode) {
            mContext.unregisterReceiver(mHeadsetPlugReceiver);

            mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
        }

        // Applied whether or not voice chat mode was started.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);

        if (mChangeSpeakerphoneOn) {
            mAudioManager.setSpeakerphoneOn(false);
        }

        mVoiceChatModeListener = null;
    }
}
