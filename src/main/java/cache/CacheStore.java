package cache;

/**
 * Holds the current {@link CacheState}; empty until the first refresh.
 */
public class CacheStore {
    private volatile CacheState state = CacheState.EMPTY;

    public CacheState current() {
        return state;
    }

    public void set(CacheState state) {
        this.state = state;
    }
}
