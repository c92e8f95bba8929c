/*
 * Runs the platform's screen-capture consent dialog as soon as the fragment is created and reports
 * the user's answer once, through a callback that was set beforehand.
 */
package permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import callbacks.ScreenRecordingPermissionCallback;

/**
 * Fragment without a view that asks the user's screen-capture consent and hands the granting
 * Intent, or a failure, to its callback; it removes itself once answered.
 */
public class ScreenRecorderPermissionFragment extends Fragment {
    private static final int REQUEST_CODE = 7102;

    private ScreenRecordingPermissionCallback callback;

    /**
     * Must be called before the result arrives, because onActivityResult calls the callback
     * without a null check.
     */
    public void setCallback(ScreenRecordingPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager manager =
                (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The dialog starts in onCreate, so adding this fragment to an activity is what shows it.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Removal is committed before the callback runs, so the fragment is gone whichever way the
        // user answers.
        getFragmentManager().beginTransaction().remove(this).commit();
        // A cancelled dialog returns a result other than RESULT_OK; that case and a missing Intent
        // both go to onFailure with a fixed message string.
        if (resultCode == Activity.RESULT_OK && data != null) {
            callback.onResult(data);
        } else {
            callback.onFailure("SCREEN_RECORDING_PERMISSION_UNAVAILABLE");
        }
    }
}
