/*
 * Starts and stops Bluetooth SCO audio through AudioManager and blocks the calling thread while it
 * retries. Each result is checked against the headset profile proxy. The constructor requests that
 * proxy asynchronously. Until the proxy arrives, mBluetoothHeadset is null,
 * isAnyBluetoothDeviceConnectedToSco returns false, and so startBluetoothSco cannot report
 * STARTED.
 */
package com.lanrodex.sdk;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Iterator;

class BluetoothScoManager {
    private static final String TAG = "BluetoothScoManager";
    private Context mContext;
    /**
     * Non-null only between the profile proxy's connect and disconnect callbacks.
     */
    private BluetoothHeadset mBluetoothHeadset = null;
    private BluetoothProfile.ServiceListener mProfileListener = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    enum State {
        STARTING,
        FAILED_TO_START,
        STARTED,
        STOPPED
    }

    BluetoothScoManager(Context context) {
        mContext = context;
        initializeBluetoothServiceListener();
    }

    // BLUETOOTH_CONNECT is required from API 31 on; older versions use the legacy BLUETOOTH permission.
    private String getBluetoothPermissionString() {
        String bluetoothPermission = Manifest.permission.BLUETOOTH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            bluetoothPermission = Manifest.permission.BLUETOOTH_CONNECT;
        }
        return bluetoothPermission;
    }

    private void initializeBluetoothServiceListener() {
        mProfileListener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    Log.i(TAG, "Bluetooth service connected.");
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = null;
                    Log.i(TAG, "Bluetooth service disconnected.");
                }
            }

        };

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.getProfileProxy(mContext, mProfileListener, BluetoothProfile.HEADSET);
    }

    /**
     * Returns true only when the proxy is ready, the Bluetooth permission is granted, and some
     * connected headset has an active audio link. A thrown exception is logged and yields false.
     */
    public boolean isAnyBluetoothDeviceConnectedToSco() {
        if (mBluetoothHeadset != null && mContext != null) {
            try {
                // Without the grant the headset is not queried and the result is false.
                if (ContextCompat.checkSelfPermission(mContext, getBluetoothPermissionString()) == PackageManager.PERMISSION_GRANTED) {
                    Iterator<BluetoothDevice> iter = mBluetoothHeadset.getConnectedDevices().iterator();

                    while (iter.hasNext()) {
                        BluetoothDevice device = iter.next();
                        boolean isAudioConnected = mBluetoothHeadset.isAudioConnected(device);
                        if (device != null && isAudioConnected) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getConnectedDevices and isAudioConnected need BLUETOOTH_CONNECT permissions", e);
            }
        }
        return false;
    }

    /**
     * Both the AudioManager SCO flag and an audio-connected headset are needed for true.
     */
    public boolean isBluetoothSCOAudioConnected() {
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothScoOn() && isAnyBluetoothDeviceConnectedToSco();
    }

    /**
     * Fails at once if off-call SCO is unsupported. Otherwise the loop makes at most four attempts
     * (tryCount 1 to 4), each sleeping 300 ms, so a failure blocks for at least 1.2 seconds.
     */
    public State startBluetoothSco() {

        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if (!audioManager.isBluetoothScoAvailableOffCall()) {
            Log.e(TAG, "The platform does not support use of Bluetooth Sco");
            return State.FAILED_TO_START;
        }

        Log.i(TAG, "Starting Bluetooth SCO.");

        int tryCount = 0;
        do {
            tryCount += 1;
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);

            // Wait briefly before checking the SCO state.
            try {
                // An interrupted sleep is only logged, and the state check runs right away.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Log.e(TAG, "Failed to sleep the thread in handleBluetoothConnectionChange.", e);
            }

            if (isBluetoothSCOAudioConnected()) {
                Log.i(TAG, "Bluetooth SCO started.");
                return State.STARTED;
            }
        } while (tryCount <= 3);

        Log.e(TAG, "Bluetooth SCO failed to start.");
        return State.FAILED_TO_START;
    }

    /**
     * Mirrors startBluetoothSco with the same four attempts. Success needs the SCO flag off and no
     * headset audio link. Failure is only logged, since nothing is returned.
     */
    public void stopBluetoothSco() {
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        int tryCount = 0;
        do {
            tryCount += 1;
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);

            // Wait briefly before checking the SCO state.
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Log.e(TAG, "Failed to sleep the thread in handleBluetoothConnectionChange.", e);
            }

            if (!audioManager.isBluetoothScoOn() && !isAnyBluetoothDeviceConnectedToSco()) {
                Log.i(TAG, "Bluetooth SCO stopped.");
                return;
            }
        } while (tryCount <= 3);

        Log.e(TAG, "Bluetooth SCO failed to stop.");
    }
}
