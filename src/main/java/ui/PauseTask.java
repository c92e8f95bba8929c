package ui;

/**
 * Shows the play sign of a paused movie, on the main thread.
 */
public class PauseTask implements Runnable {
    public final PauseController controller;

    public PauseTask(PauseController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.showPlayIcon();
    }
}
