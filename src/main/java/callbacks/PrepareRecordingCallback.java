package callbacks;

/** Result of preparing a recording (runtime permissions and screen-capture consent). */
public interface PrepareRecordingCallback {
    void onSuccess();

    void onFailure(String errorMessage);
}
