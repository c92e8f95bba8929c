/*
 * Robolectric tests that drive AdController end to end against a FakeHttpClient. A cache document
 * is served and refreshed, a controller requests an ad, and each test then checks the beacon,
 * error and tracker URLs the SDK called, plus the listener events recorded in told. settle drains
 * the IO thread, the main looper and the two beacon-sender worker handlers. await repeats settle
 * for threads the controller starts itself. ad and cache build the JSON documents, written with
 * single quotes.
 */
package ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.requests.RequestSchedulerTest;
import common.ErrorCause;
import common.ErrorCode;
import common.EventDispatcher;
import http.FakeHttpClient;
import loaded.AdSlot;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import threading.IoThreadProvider;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    /**
     * URL prefixes matched by sent(). BEACON collects the b, ch, p, snd and ctct parameters, ERR
     * collects dc and pt, and VIEW is the viewability tracker.
     */
    static final String BEACON = "https://bc.adserver.example/bcn", ERR = "https://er.adserver.example/err";
    static final String CACHE = "https://ad.adserver.example/cache", VIEW = "https://trk.example/view";
    /**
     * Matches the single slot the cache documents declare: id s1 with format BANNER.
     */
    static final AdSlot S1 = new AdSlot("s1", AdFormat.BANNER, false);

    private final FakeHttpClient http = new FakeHttpClient();
    private final List<String> told = new ArrayList<>();
    private SdkEnvironment env;
    private Activity activity;

    /**
     * Each ad lists the same LOADED tracker twice, yet the first test expects only one call to it.
     * The more argument is spliced in before the closing brace to add or override fields.
     */
    static String ad(String token, String campaign, String more) {
        return "{'token':'" + token + "','adType':2,'meta':{},'campaignId':'" + campaign + "','image':'https://img.example/" + token
                + "','clickUrl':'https://shop.example/','formats':[{'slotId':'s1','format':'BANNER','width':-1,'height':250}],"
                + "'trackers':[{'event':'LOADED','url':'https://trk.example/load'},{'event':'LOADED','url':'https://trk.example/load'},"
                + "{'event':'CLICK_BEACON','url':'https://trk.example/click'},{'event':'VIEWABLE','url':'" + VIEW + "'}]" + more + "}";
    }

    /**
     * slot is spliced into the s1 slot object and ads into the ads array. With readyBeacon true, a
     * READY beacon is expected after LOAD.
     */
    static String cache(String slot, String ads) {
        return "{'media':{'readyBeacon':true,'slots':[{'slotId':'s1','formats':['BANNER']" + slot + "}]},'ads':[" + ads + "]}";
    }

    @Before
    public void setUp() {
        env = new SdkEnvironment(RuntimeEnvironment.getApplication(), new AdConfig("app-1"));
        // Any URL under img.example answers 200 and any under img404.example answers 404, so
        // swapping the host inside an ad makes its image load fail.
        env.network = http.answer("https://img.example/", 200, "image").answer("https://img404.example/", 404, "");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void settle() throws InterruptedException {
        // Three passes are made because work finished on one queue can post to a queue that this
        // pass has already drained.
        for (int i = 0; i < 3; i++) {
            RequestSchedulerTest.drain(IoThreadProvider.getInstance().getHandler());
            shadowOf(Looper.getMainLooper()).idle();
            RequestSchedulerTest.drain(env.beaconSender.beaconQueue.workers.get(0).handler);
            RequestSchedulerTest.drain(env.beaconSender.trackerQueue.workers.get(0).handler);
        }
    }

    /** Settles until the threads the controller starts have done their part (5 s at most). */
    private void await(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 50 ms give the 5-second limit, and the final assertTrue fails the test if
        // done never holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** One query parameter (or the URL, for null) of each call to the URL prefix, in order. */
    private List<String> sent(String prefix, String param) {
        List<String> values = new ArrayList<>();
        synchronized (http.calls) {
            for (String[] call : http.calls) {
                if (call[1].startsWith(prefix)) {
                    // call[1] is the URL. A missing parameter yields null, which the ch check
                    // relies on for the beacons that carry no answer.
                    values.add(param == null ? call[1] : Uri.parse(call[1]).getQueryParameter(param));
                }
            }
        }
        return values;
    }

    private void fill(String doc) throws InterruptedException {
        // The answer is registered before refresh so that the refresh fetches this document.
        http.answer(CACHE, 200, doc);
        env.cacheRefresher.refresh();
        settle();
    }

    private AdController controller(AdSlot slot, boolean shown) {
        // When shown is false, no host view exists and null is passed to the controller.
        AdHostView host = shown ? new AdHostView(activity) : null;
        if (shown) {
            activity.setContentView(host);
        }
        // Each listener callback appends a short tag to told, so tests compare the exact order of
        // events.
        return new AdController(activity, env, slot, host, new EventDispatcher(new Handler(Looper.getMainLooper()), new EventDispatcher.Listener() {
            @Override public void onAdLoad() { told.add("load"); }
            @Override public void onAdLoadError(AdErrorCode code) { told.add("loadError " + code); }
            @Override public void onAdClick() { told.add("click"); }
            @Override public void onAdClose() { told.add("close"); }
            @Override public void onAdReplay() { told.add("replay"); }
            @Override public void onAdError(AdErrorCode code) { told.add("error " + code); }
        }));
    }

    private AdController loaded(String slotConfig, boolean shown) throws InterruptedException {
        fill(cache(slotConfig, ad("t1", "c1", "")));
        AdController controller = controller(S1, shown);
        controller.requestAd();
        settle();
        return controller;
    }

    @Test
    public void requestAdShowsTheCachedImageAdAndSendsItsBeaconsTrackersAndViewability() throws Exception {
        // The host is shown, so the player is attached to adHost and its first child holds the
        // decoded image. Viewability is sent later from another thread, so it is awaited.
        AdController controller = loaded("", true);
        assertEquals(LoadState.LOADED, controller.getState());
        assertEquals(Arrays.asList("load"), told);
        assertSame(controller.adHost, controller.player.getParent());
        assertNotNull(((ImageView) controller.player.container.getChildAt(0)).getDrawable());
        assertEquals(Arrays.asList("LOAD", "READY"), sent(BEACON, "b"));
        assertEquals(1, sent("https://trk.example/load", null).size());
        await(() -> sent(VIEW, null).size() == 1);
    }

    @Test
    public void userActionsSendTheirBeaconsAndTrackersAndCloseReleasesTheAd() throws Exception {
        AdController controller = loaded("", true);
        controller.click();
        controller.click();
        // The two clicks add two REDIRECT beacons to LOAD and READY, giving 4, and two click
        // events to load, giving 3.
        await(() -> sent(BEACON, "b").size() == 4 && told.size() == 3);
        assertEquals(2, sent("https://trk.example/click", null).size());
        controller.onQuestionnaireAnswered(2);
        controller.openUrl("https://info.example/");
        controller.replay(0, true);
        controller.close(5);
        settle();
        assertEquals(Arrays.asList("LOAD", "READY", "REDIRECT", "REDIRECT", "QUESTIONNAIRE", "OPEN_URL", "REPLAY", "CLOSE"), sent(BEACON, "b"));
        // Only the QUESTIONNAIRE beacon carries ch, holding the answer 2.
        assertEquals(Arrays.asList(null, null, null, null, "2", null, null, null), sent(BEACON, "ch"));
        // Index 7 is the CLOSE beacon, and its p carries the 5 passed to close.
        assertEquals("5", sent(BEACON, "p").get(7));
        // The queue yields the newest start first: the openUrl page, then the two click-through
        // pages.
        for (String url : new String[] {"https://info.example/", "https://shop.example/", "https://shop.example/"}) {
            assertEquals(url, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertEquals(Arrays.asList("load", "click", "click", "replay", "close"), told);
        assertEquals(LoadState.CLOSED, controller.getState());
        assertEquals(null, controller.adHost.getParent());
        // Closing releases the cached ad, so it can be handed out again.
        assertFalse(controller.getContent().cachedAd.inUse);
    }

    @Test
    public void anAdNotReadyByItsDeadlineIsReportedOnTheNextFrame() throws Exception {
        fill(cache("", ad("t1", "c1", "")));
        // The gate blocks the IO thread so the ad cannot become ready in time.
        CountDownLatch gate = new CountDownLatch(1);
        IoThreadProvider.getInstance().getHandler().post(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        AdController controller = controller(S1, true);
        controller.requestAd();
        shadowOf(Looper.getMainLooper()).idle();
        // Before the deadline, a frame leaves the state LOADED.
        controller.onFrame();
        assertEquals(LoadState.LOADED, controller.getState());
        // Moving the main looper past READY_TIMEOUT_MILLIS makes the next frame report the
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdHostView.READY_TIMEOUT_MILLIS + 1));
        controller.onFrame();
        // The IO thread is freed only after that frame. The expected result is one error beacon
        // with dc 111 and an INTERNAL_ERROR event after load.
        gate.countDown();
        settle();
        assertEquals(Arrays.asList("111"), sent(ERR, "dc"));
        assertEquals(Arrays.asList("load", "error INTERNAL_ERROR"), told);
    }

    @Test
    public void theCustomTabsSetterChangesOnlyThatFlagInTheBeacons() throws Exception {
        // customTabs is on in the slot and no host is shown. Turning the setter off changes only
        // ctct, from 1 in LOAD to 0 in CLOSE, while snd stays 1 in both.
        AdController controller = loaded(",'customTabs':true", false);
        controller.setClickThroughCustomTabsEnabled(false);
        assertTrue(controller.isConsentGranted());
        controller.close(0);
        settle();
        assertEquals(Arrays.asList("LOAD", "CLOSE"), sent(BEACON, "b"));
        assertEquals(Arrays.asList("1", "1"), sent(BEACON, "snd"));
        assertEquals(Arrays.asList("1", "0"), sent(BEACON, "ctct"));
    }

    @Test
    public void aRealTimeSlotFetchesItsAdAndAnImageThatFailsOrIsMissingIsReportedAsTheAdsError() throws Exception {
        // A real-time slot with no cached ads, so each request fetches its ad from the ad URL.
        fill(cache(",'realTime':true", ""));
        String ad = "https://ad.adserver.example/ad";
        http.answer(ad, 200, ad("t1", "c1", ""));
        AdController shown = controller(S1, true);
        shown.requestAd();
        // isReady is set from worker threads, so it is polled.
        await(() -> shown.isReady);
        assertEquals("s1", sent(ad, "s").get(0));
        assertNotNull(sent(ad, "dw").get(0));
        // The image of t2 answers 404.
        http.answer(ad, 200, ad("t2", "c1", "").replace("img.example", "img404.example"));
        AdController failed = controller(S1, true);
        failed.requestAd();
        await(() -> failed.getState() == LoadState.ERROR);
        // Ad t3 has no image field at all.
        http.answer(ad, 200, ad("t3", "c1", "").replace("'image':'https://img.example/t3',", ""));
        AdController noImage = controller(S1, true);
        noImage.requestAd();
        await(() -> noImage.getState() == LoadState.ERROR);
        http.answer(ad, 200, ad("t4", "c1", ""));
        AdController later = controller(S1, true);
        later.requestAd();
        await(() -> later.isReady);
        // One error beacon is sent per failed image and none for the successful loads.
        assertEquals(Arrays.asList("405", "405"), sent(ERR, "dc"));
        // A failing ad is still reported as load first, then as error NETWORK_ERROR.
        assertEquals(Arrays.asList("load", "load", "error NETWORK_ERROR", "load", "error NETWORK_ERROR", "load"), told);
    }

    /**
     * Fills the cache when doc is given, makes one request without a host, and returns the dc of
     * the latest error beacon. It throws if no error beacon was ever sent.
     */
    private String failure(String doc, AdSlot slot) throws InterruptedException {
        if (doc != null) {
            fill(doc);
            Thread.sleep(2); // a cache with refresh interval 0 is stale only once the clock has moved on
        }
        controller(slot, false).requestAd();
        settle();
        List<String> codes = sent(ERR, "dc");
        return codes.get(codes.size() - 1);
    }

    @Test
    public void eachFailedRequestIsReportedOnceAndNoAdRefreshesAStaleCache() throws Exception {
        // The cache answer is registered but not fetched, and one cache fetch is expected after
        // the first request.
        http.answer(CACHE, 200, cache(",'suppressionRate':1", ad("t1", "c1", "")));
        assertEquals("201", failure(null, S1));
        assertEquals(1, sent(CACHE, null).size());
        // A different slot id, a different format, and the third AdSlot argument set to true each
        // get their own code.
        assertEquals("202", failure(null, new AdSlot("s2", AdFormat.BANNER, false)));
        assertEquals("202", failure(null, new AdSlot("s1", AdFormat.INTERSTITIAL, false)));
        assertEquals("203", failure(null, new AdSlot("s1", AdFormat.BANNER, true)));
        // The same S1 request, now against the cache already held, reports another code and
        // fetches nothing new.
        assertEquals("206", failure(null, S1));
        assertEquals(1, sent(CACHE, null).size());
        // refreshIntervalMillis 0 makes this cache stale, and excludedSlotIds keeps t1 out of s1.
        // Fetches reach 3: the first one, fill's refresh, and one more caused by the stale
        // request.
        assertEquals("205", failure(cache(",'allowsRestricted':true", ad("t1", "c1", ",'excludedSlotIds':['s1']"))
                .replace("'slots'", "'refreshIntervalMillis':0,'slots'"), S1));
        assertEquals(3, sent(CACHE, null).size());
        assertEquals("405", failure(cache("", ad("t2", "c1", "").replace("img.example", "img404.example")), S1));
        assertEquals("205", failure(null, S1));
        // 8 failed requests give exactly 8 error beacons, so each failure is reported once.
        assertEquals(8, sent(ERR, null).size());
        assertEquals(Arrays.asList("loadError NO_AD", "loadError INTERNAL_ERROR", "loadError INTERNAL_ERROR", "loadError INTERNAL_ERROR",
                "loadError NO_AD", "loadError NO_AD", "loadError NETWORK_ERROR", "loadError NO_AD"), told);
    }

    @Test
    public void theWeightedDrawPicksTheAdWhoseRangeHoldsTheRandomPoint() throws Exception {
        fill("{'media':{'slots':[{'slotId':'s1','formats':['BANNER']}]},'ads':[" + ad("a", "c1", "") + "," + ad("b", "c2", "") + ","
                + ad("c", "c3", "") + "],'slotWeights':{'s1':[{'campaignId':'c1','weight':3},{'campaignId':'c2','weight':1},"
                + "{'campaignId':'c3','weight':2}]}}");
        Set<String> drawn = new HashSet<>();
        // Seeds are tried from 0 upward, at most 50 of them, until all three tokens have been
        // drawn.
        for (long seed = 0; seed < 50 && drawn.size() < 3; seed++) {
            Random expected = new Random(seed);
            // The first value of the seeded Random is skipped and the second is scaled by the
            // total weight 3+1+2=6. The ranges are a in [0,3), b in [3,4) and c in [4,6); for
            // example, 3.5 picks b.
            expected.nextDouble();
            double point = expected.nextDouble() * 6;
            String token = point < 3 ? "a" : point < 4 ? "b" : "c";
            // Seeding the selector's own Random makes its draw equal to expected.
            env.adLoader.selector.random.setSeed(seed);
            AdController controller = controller(S1, false);
            controller.requestAd();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(token, controller.getContent().info.token);
            drawn.add(token);
        }
        assertEquals(3, drawn.size());
    }

    @Test
    public void closeBeforeLoadIsReportedOnceAndLaterErrorsAreDropped() throws Exception {
        AdController controller = controller(S1, false);
        // Close comes before any load. The click and the fatal error that follow add no beacon or
        // event.
        controller.close(7);
        controller.click();
        controller.onFatalError(new ErrorCause(ErrorCode.NO_CACHED_AD));
        settle();
        assertEquals(LoadState.ERROR, controller.getState());
        assertEquals(Arrays.asList("110"), sent(ERR, "dc"));
        // pt carries the 7 that was passed to close.
        assertEquals(Arrays.asList("7"), sent(ERR, "pt"));
        assertEquals(Arrays.asList("error INVALID_STATE"), told);
    }

    @Test
    public void viewabilityNeedsOneSecondInViewWithoutABreakAndFiresOnce() throws Exception {
        AdController controller = loaded("", false);
        // Pairs are (time, value). At 700 the value 10 breaks the run that began at 0 after only
        // 600 ms. The run restarting at 800 has 900 ms by 1700, so nothing is sent yet.
        for (long[] sample : new long[][] {{0, 60}, {600, 60}, {700, 10}, {800, 60}, {1700, 60}}) {
            controller.updateViewability(sample[0], sample[1]);
        }
        settle();
        assertEquals(0, sent(VIEW, null).size());
        // By 1800 the run has reached 1000 ms, and 2900 extends it, yet only one viewability call
        // is expected.
        controller.updateViewability(1800, 60);
        controller.updateViewability(2900, 60);
        settle();
        assertEquals(1, sent(VIEW, null).size());
    }
}
