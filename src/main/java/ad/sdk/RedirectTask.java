/*
 * Each run takes three steps in order: the click beacon goes through the controller's postEvent, a
 * VIEW intent for clickUrl starts from the controller's context, and a ClickNotifier is posted to
 * the dispatcher's handler.
 */
package ad.sdk;

import android.content.Intent;
import android.net.Uri;

import base.ClickNotifier;
import common.EventDispatcher;
import events.AdBeaconData;
import loaded.LoadedAd;

/**
 * Carries out a click: queues the redirect beacon, opens the ad's landing page and tells the app,
 * unless the controller already told it.
 */
public class RedirectTask implements Runnable {
    public final AdController controller;
    public final AdBeaconData clickEvent;
    public final LoadedAd ad;
    public final boolean clickNotified;

    public RedirectTask(AdController controller, AdBeaconData clickEvent, LoadedAd ad, boolean clickNotified) {
        this.controller = controller;
        this.clickEvent = clickEvent;
        this.ad = ad;
        this.clickNotified = clickNotified;
    }

    @Override
    public void run() {
        controller.postEvent(clickEvent);
        // With no clickUrl no page opens, but the beacon and the app callback still go out.
        if (ad.info.clickUrl != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.info.clickUrl));
            // Needed because the controller's context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            controller.context.startActivity(intent);
        }
        if (!clickNotified) {
            EventDispatcher dispatcher = controller.eventDispatcher;
            dispatcher.handler.post(new ClickNotifier(dispatcher));
        }
    }
}
