package com.lanrodex.sdk;

import android.content.Context;
import android.media.AudioManager;

import com.lanrodex.sdk.jni.IAndroidAudioBridge;
import com.lanrodex.sdk.jni.VxaAudioProcessingMode;

/**
 * The audio bridge the voice SDK calls through its native side: Bluetooth SCO, speakerphone and
 * audio mode go through the AudioManager, and the settings asked for are kept on the call
 * interruption listener so they can be restored after a phone call.
 */
public class AndroidAudioBridge extends IAndroidAudioBridge {
    private final Context mContext;
    private final AudioManager mAudioManager;
    private final BluetoothScoManager mBluetoothScoManager;
    private final CallsAudioInterruptionListener mInterruptionListener;

    public AndroidAudioBridge(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mBluetoothScoManager = new BluetoothScoManager(context);
        mInterruptionListener = new CallsAudioInterruptionListener(mAudioManager);
        mInterruptionListener.setBluetoothScoManager(mBluetoothScoManager);
    }

    @Override
    public boolean connectBluetoothSco() {
        return mBluetoothScoManager.startBluetoothSco() == BluetoothScoManager.State.STARTED;
    }

    @Override
    public void disconnectBluetoothSco() {
        mBluetoothScoManager.stopBluetoothSco();
    }

    @Override
    public void setSpeakerphoneEnabled(boolean enable) {
        mInterruptionListener.setIntendedSpeakerphoneState(enable);
        mAudioManager.setSpeakerphoneOn(enable);
    }

    /** Communication runs in MODE_IN_COMMUNICATION, every other mode in MODE_NORMAL. */
    @Override
    public void setAudioProcessingMode(VxaAudioProcessingMode mode) {
        int audioMode = mode == VxaAudioProcessingMode.Communication
                ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL;
        mInterruptionListener.setIntendedAudioMode(audioMode);
        mAudioManager.setMode(audioMode);
    }

    @Override
    public void registerAudioInterruptionListener() {
        mInterruptionListener.registerAudioInterruptionListener(mContext);
    }

    @Override
    public void unregisterAudioInterruptionListener() {
        mInterruptionListener.unregisterAudioInterruptionListener(mContext);
    }
}
