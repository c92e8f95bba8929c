/*
 * Result of a network step that carries either a value or the ErrorCause that stopped it, with
 * success telling which one is set.
 */
package util;

import common.ErrorCause;
import common.ErrorCode;

/**
 * A value on success, else the error that stopped it.
 */
public class NetResult<T> {
    public final boolean success;
    public final T value;
    public final ErrorCause error;

    /**
     * Only the factories call this, so success always pairs a value with a null error and failure
     * pairs a null value with its cause.
     */
    private NetResult(boolean success, T value, ErrorCause error) {
        this.success = success;
        this.value = value;
        this.error = error;
    }

    public static <T> NetResult<T> success(T value) {
        return new NetResult<>(true, value, null);
    }

    public static <T> NetResult<T> failure(ErrorCause error) {
        return new NetResult<>(false, null, error);
    }

    /**
     * Shortcut for a failure whose ErrorCause is built from a bare ErrorCode.
     */
    public static <T> NetResult<T> fromCode(ErrorCode code) {
        return failure(new ErrorCause(code));
    }
}
