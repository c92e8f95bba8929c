package callbacks;

/** Result of a runtime permission request. */
public interface PermissionResultCallback {
    void onGranted();

    void onDenied();
}
