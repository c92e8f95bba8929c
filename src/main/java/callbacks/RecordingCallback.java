package callbacks;

/** Outcomes of the recording plug-in, reported to the handler and from it to the engine. */
public interface RecordingCallback {
    void onInitialiseSuccess();

    void onInitialiseFailed(String errorMessage);

    void onRecordingStarted();

    void onRecordingAvailable(String recordingPath);

    void onRecordingStopped();

    void onRecordingFailed(String errorMessage);

    void onPrepareRecordingSuccess();

    void onPrepareRecordingFailed(String errorMessage);

    void onPreviewSaveSuccess();

    void onPreviewSaveFailed(String errorMessage);
}
