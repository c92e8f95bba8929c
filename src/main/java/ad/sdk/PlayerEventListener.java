package ad.sdk;

import base.ErrorListener;

/**
 * What a player reports to the controller hosting it: ready, errors (through
 * {@link ErrorListener}) and, every frame, the visible share of its view.
 */
public interface PlayerEventListener extends ErrorListener {
    void onReady();

    /**
     * @param visibleRatioPercent the share of the player's view on screen, 0 to 100
     */
    void updateViewability(long timeMillis, double visibleRatioPercent);
}
