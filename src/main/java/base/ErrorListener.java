package base;

import common.ErrorCause;

/**
 * Takes an error of a shown ad, with the playback position or close code it happened at.
 */
public interface ErrorListener {
    void reportError(ErrorCause error, int closeMessage);
}
