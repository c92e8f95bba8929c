package permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import callbacks.PermissionResultCallback;
import utils.RecordingUtils;

/**
 * Asks the runtime permissions that are not granted yet through a fragment without a view added
 * to the activity, and answers granted at once when none is missing.
 */
public class PermissionRequester extends Fragment {
    private static final int REQUEST_CODE = 7101;

    private String[] permissions;
    private PermissionResultCallback callback;

    public static void request(Context context, List<String> permissions, PermissionResultCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!RecordingUtils.hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        PermissionRequester fragment = new PermissionRequester();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callback = callback;
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, "PermissionRequester").commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(permissions, REQUEST_CODE);
    }

    /** Granted only when every asked permission was granted; an interrupted request is a denial. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        getFragmentManager().beginTransaction().remove(this).commit();
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted();
        } else {
            callback.onDenied();
        }
    }
}
