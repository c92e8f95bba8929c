package callbacks;

import android.content.Intent;

/** Result of the screen-capture consent: the Intent that grants the projection, or a failure. */
public interface ScreenRecordingPermissionCallback {
    void onResult(Intent data);

    void onFailure(String errorMessage);
}
