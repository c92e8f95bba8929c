package state;

import java.lang.ref.WeakReference;

import util.WeakListeners;

/**
 * The current {@link AdState} of one ad and who listens to its changes; writers replace
 * {@link #state} under {@link #lock} and tell the listeners.
 */
public class StateProvider {
    public final Object lock = new Object();
    public AdState state;
    public final WeakListeners<StateListener> listeners = new WeakListeners<>();

    public StateProvider(AdState initial) {
        this.state = initial;
    }

    public AdState current() {
        synchronized (lock) {
            return state;
        }
    }

    public void addListener(StateListener listener) {
        listeners.references.add(new WeakReference<>(listener));
    }
}
