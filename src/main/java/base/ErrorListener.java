package base;

import common.ErrorCause;

/**
 * Takes an error of a shown ad, with the playback position it happened at.
 */
public interface ErrorListener {
    void reportError(ErrorCause error, int positionMillis);
}
