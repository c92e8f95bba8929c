package callbacks;

/** Told when the recording service's capture task has started and when it has ended. */
public interface ServiceTaskListener {
    void onServiceTaskStarted();

    void onServiceTaskEnded();
}
