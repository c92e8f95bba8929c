/*
 * Runs one image ad end to end under Robolectric and checks the beacons it leaves. The test swaps
 * the SDK core's network for a fake client, then drives two AdController instances on one slot:
 * the first only triggers the cache fetch, and the second shows, clicks and closes the ad. Between
 * steps settle() drains the SDK's IO, main and beacon handlers, and beacons() reads the beacon
 * types, in order, out of the fake client's recorded calls.
 */
package ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.requests.RequestSchedulerTest;
import common.EventDispatcher;
import http.FakeHttpClient;
import loaded.AdSlot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import threading.IoThreadProvider;

/**
 * An app shows an image ad in its home banner slot: it initialises the SDK, loads the ad from the
 * cache that the ad data fills, shows it, clicks it and closes it. The ad server is played by a
 * test client answering from this example's own data; the beacons the SDK queued are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageAdExample {
    /**
     * Slot and ad format both name home-banner as a BANNER, matching the AdSlot built below; the
     * format's width -1 fills the host and its height is 250 pixels, as AdHostView.applyLayout
     * reads them.
     */
    static final String AD_DATA = "{'media':{'readyBeacon':true,'slots':[{'slotId':'home-banner','formats':['BANNER']}]},"
            + "'ads':[{'token':'spring-1','adType':2,'campaignId':'spring','meta':{'appId':'shop'},'image':'https://img.example/spring.png',"
            + "'clickUrl':'https://shop.example/spring','formats':[{'slotId':'home-banner','format':'BANNER','width':-1,'height':250}],"
            + "'trackers':[{'event':'LOADED','url':'https://trk.example/loaded'},{'event':'CLICK_BEACON','url':'https://trk.example/click'}]}]}";

    /**
     * Kept as a field because settle() reaches the beacon sender's queues through it.
     */
    private SdkEnvironment sdk;

    @Test
    public void showClickAndCloseAnImageAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FiveAd.initialize(activity, new AdConfig("example-app"));
        // Read only after initialize, since getInstance returns null until the first call.
        sdk = AdEnvironment.getInstance().core;
        FakeHttpClient server = new FakeHttpClient()
                .answer("https://ad.adserver.example/cache", 200, AD_DATA)
                .answer("https://img.example/", 200, "<image bytes>");
        // Set after initialisation, so the requests the test starts from here go to the fake
        // client and are recorded in its calls.
        sdk.network = server;
        // The dispatcher posts to the main looper, so these prints run when that looper is idled.
        EventDispatcher events = new EventDispatcher(new Handler(Looper.getMainLooper()), new EventDispatcher.Listener() {
            @Override public void onAdLoad() { System.out.println("app: ad loaded"); }
            @Override public void onAdLoadError(AdErrorCode code) { System.out.println("app: no ad yet (" + code + ")"); }
            @Override public void onAdClick() { System.out.println("app: ad clicked"); }
            @Override public void onAdClose() { System.out.println("app: ad closed"); }
        });
        AdSlot slot = new AdSlot("home-banner", AdFormat.BANNER, false);

        // The cache starts empty: this load fails with NO_AD, and the SDK fetches the ad data.
        new AdController(activity, sdk, slot, null, events).requestAd();
        // The fetch runs on the SDK's handlers, so they must be drained before the second
        // controller looks in the cache.
        settle();

        AdHostView banner = new AdHostView(activity);
        activity.setContentView(banner);
        // Unlike the first, this controller gets the banner as its host, so the loaded ad's player
        // has a view to go into.
        AdController ad = new AdController(activity, sdk, slot, banner, events);
        ad.requestAd();
        settle();
        // Reports which player class was built for the creative and whether it has become ready.
        System.out.println("shown: " + ad.player.getClass().getSimpleName() + " in the banner, ready " + ad.isReady);
        ad.click();
        // The click finishes on another thread, so the loop sleeps and settles until a REDIRECT
        // beacon shows up, giving up after 100 rounds of 50 ms, about 5 seconds.
        for (int i = 0; i < 100 && !beacons(server).contains("REDIRECT"); i++) {
            Thread.sleep(50);
            settle();
        }
        // Robolectric records the started VIEW intent instead of opening it; its data is the
        // landing page address.
        System.out.println("landing page opened: " + shadowOf(activity).getNextStartedActivity().getDataString());
        ad.close(0);
        settle();

        // Skips the ad server and image requests so only beacon and tracker calls are listed.
        for (String[] call : server.calls) {
            if (!call[1].contains("ad.adserver.example") && !call[1].contains("img.example")) {
                System.out.println("queued: " + call[0] + " " + call[1]);
            }
        }
        assertEquals(LoadState.CLOSED, ad.getState());
        // Each beacon must appear once and in this order; a missing READY or an extra beacon fails
        // the test.
        assertEquals(Arrays.asList("LOAD", "READY", "REDIRECT", "CLOSE"), beacons(server));
    }

    private static List<String> beacons(FakeHttpClient server) {
        List<String> types = new ArrayList<>();
        // Locked because the beacon workers may add to the calls while this reads them.
        synchronized (server.calls) {
            for (String[] call : server.calls) {
                if (call[1].startsWith("https://bc.adserver.example/")) {
                    types.add(Uri.parse(call[1]).getQueryParameter("b"));
                }
            }
        }
        return types;
    }

    /** Lets the SDK's threads and the main thread finish what the last call started. */
    private void settle() throws InterruptedException {
        // Three rounds, so work that one handler posts to another during a round still runs before
        // settle returns.
        for (int i = 0; i < 3; i++) {
            RequestSchedulerTest.drain(IoThreadProvider.getInstance().getHandler());
            shadowOf(Looper.getMainLooper()).idle();
            RequestSchedulerTest.drain(sdk.beaconSender.beaconQueue.workers.get(0).handler);
            RequestSchedulerTest.drain(sdk.beaconSender.trackerQueue.workers.get(0).handler);
        }
    }
}
