package ticker;

import java.util.TimerTask;

/**
 * Posts one tick for each live listener to the main thread.
 */
public class TickTask extends TimerTask {
    public final Ticker ticker;

    public TickTask(Ticker ticker) {
        this.ticker = ticker;
    }

    @Override
    public void run() {
        for (final TickListener listener : ticker.listeners.snapshot()) {
            ticker.handler.post(listener::onFrame);
        }
    }
}
