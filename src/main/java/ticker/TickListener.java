package ticker;

public interface TickListener {
    /**
     * One tick, on the main thread.
     */
    void onFrame();
}
