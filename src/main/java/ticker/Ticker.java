package ticker;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

import util.WeakListeners;

/**
 * The SDK's shared tick: once the first listener registers, a {@link Timer} runs a
 * {@link TickTask} every {@link #intervalMillis}, which ticks every listener on the main thread.
 */
public class Ticker {
    public final Object lock = new Object();
    public final WeakListeners<TickListener> listeners = new WeakListeners<>();
    public final long intervalMillis;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Timer timer;

    public Ticker(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }
}
