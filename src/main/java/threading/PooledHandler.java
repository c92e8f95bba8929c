package threading;

/**
 * Marks a handler that an {@link ObjectPool} can hand out again.
 */
public interface PooledHandler {
}
