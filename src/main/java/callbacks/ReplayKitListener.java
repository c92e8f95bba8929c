package callbacks;

/** The listener set on ReplayKitHandler; it receives the same outcomes as RecordingCallback. */
public interface ReplayKitListener extends RecordingCallback {
}
