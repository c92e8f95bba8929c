package util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners held weakly, so that listening keeps nobody alive.
 */
public class WeakListeners<T> {
    public final List<WeakReference<T>> references = new CopyOnWriteArrayList<>();

    /**
     * The listeners still alive, in the order they were added; the dead ones are dropped.
     */
    public List<T> snapshot() {
        List<T> alive = new ArrayList<>();
        for (WeakReference<T> reference : references) {
            T listener = reference.get();
            if (listener != null) {
                alive.add(listener);
            } else {
                references.remove(reference);
            }
        }
        return alive;
    }
}
