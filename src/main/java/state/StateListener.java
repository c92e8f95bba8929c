/*
 * Callback that is handed the new AdState when an ad's flags change.
 */
package state;

public interface StateListener {
    void onStateChanged(AdState state);
}
