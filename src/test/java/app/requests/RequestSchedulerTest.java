/*
 * Drives RequestScheduler with scripted and real requests against a FakeHttpClient and a clock
 * fixed at NOW, so each request's nextAttemptTime minus NOW is exactly its backoff. Tests hold the
 * worker's handler with a latch to let requests pile up, then drain it to run them. drain is
 * public and static so other test classes can wait on any handler. Covered are the URLs and bodies
 * each request kind sends, retry with doubling backoff up to four tries, ordering by request type,
 * and AdLoader's fetch, store and notify path, including the started flag it holds while loading.
 */
package app.requests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ad.sdk.AdConfig;
import ad.sdk.AdFormat;
import ad.sdk.AdLoader;
import ad.sdk.FiveAd;
import ad.sdk.Logger;
import app.requests.Request.RequestType;
import beacon.BeaconType;
import common.AdStorage;
import common.ErrorCause;
import common.ErrorCode;
import core.IdUtil;
import core.RequestParams;
import events.AdBeaconData;
import events.ErrorEvent;
import http.FakeHttpClient;
import loaded.AdSlot;
import loaded.LoadedAd;
import model.AdInfo;
import omid.OmidLibraryStore;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import spec.AdRequest;
import state.AdState;
import state.FeatureFlag;
import threading.IoThreadProvider;
import tracking.DisplayMode;
import tracking.PlaybackInfo;
import util.Clock;

@RunWith(RobolectricTestRunner.class)
public class RequestSchedulerTest {
    /**
     * adType 2 is reported as IMAGE and meta.appId as the a parameter in error beacons; omidJs
     * makes a loaded ad fetch that script.
     */
    static final String AD = "{'token':'tok-1','adType':2,'meta':{'appId':'adv'},'omidJs':'https://lib.example/omid.js'}";
    static final long NOW = 1_000_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final RequestParams params = new RequestParams(new AdConfig("app-1"));
    private final FakeHttpClient http = new FakeHttpClient();
    private final OmidLibraryStore omid = new OmidLibraryStore(new File(app.getCacheDir(), "omid"));
    private final List<String> ran = new ArrayList<>();
    private RequestScheduler scheduler;

    @Before
    public void setUp() {
        FiveAd.initialize(app, new AdConfig("app-1"));
        scheduler = new RequestScheduler(1, new Clock() {
            @Override
            public long currentTimeMillis() {
                return NOW;
            }
        }, new Logger());
    }

    /**
     * Posts a latch release and waits for it; a handler runs its tasks in post order, so
     * everything posted earlier has finished. Tasks posted by those tasks are not awaited, hence
     * the repeated drains, and a handler blocked for 10 s fails the test.
     */
    public static void drain(Handler handler) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        handler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private void drain() throws InterruptedException {
        drain(scheduler.workers.get(0).handler);
    }

    /**
     * Blocks the worker on a latch, so enqueued requests wait in the queue until the returned gate
     * is counted down.
     */
    private CountDownLatch holdWorker() {
        CountDownLatch gate = new CountDownLatch(1);
        scheduler.workers.get(0).handler.post(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        return gate;
    }

    /** Answers the scripted outcomes in turn, recording its type each time it runs. */
    class Scripted extends Request {
        final boolean[] outcomes;
        int runs;

        Scripted(RequestType type, AdLoader token, boolean... outcomes) {
            super(type, token);
            this.outcomes = outcomes;
        }

        @Override
        public boolean execute() {
            ran.add(type.name());
            // After the last scripted outcome, the last one repeats: outcomes (false, true) give
            // false, true, true and so on.
            return outcomes[Math.min(runs++, outcomes.length - 1)];
        }
    }

    @Test
    public void eachRequestKindSendsWhatItsInputBuilds() throws Exception {
        AdInfo ad = new AdInfo(new JSONObject(AD));
        AdSlot slot = new AdSlot("slot-1", AdFormat.BANNER, false);
        AdState state = new AdState(FeatureFlag.ENABLED, FeatureFlag.ENABLED, FeatureFlag.DISABLED, FeatureFlag.DISABLED);
        AdBeaconData beacon = new AdBeaconData(ad, slot, BeaconType.CLOSE, DisplayMode.NORMAL, state, new PlaybackInfo(), false, 1500, 1400, 0.5);
        beacon.extras.put("ch", "2");
        LoadedAd loaded = new LoadedAd(ad, slot, null, null, null);
        loaded.playbackInfo.impressionTime = 777L;
        ErrorCause cause = new ErrorCause(ErrorCode.BAD_SLOT_ID, "no config", null, new ErrorCause(ErrorCode.HTTP_REQUEST_FAILED));
        http.answer("https://lib.example/", 200, "omid();");

        scheduler.enqueue(new ErrorBeaconRequest(new ErrorEvent(loaded, slot, cause, state, 1234), params, http, new Logger()));
        scheduler.enqueue(new OmidJsLibRequest("https://lib.example/omid.js", http, omid, new Logger()));
        scheduler.enqueue(new AdBeaconRequest(beacon, params, http));
        scheduler.enqueue(new VastBeaconRequest("https://tracker.example/imp?id=9", http));
        // The worker runs all four requests, and the IO thread is drained next so that work handed
        // to it has finished too.
        drain();
        drain(IoThreadProvider.getInstance().getHandler());

        assertEquals(4, http.calls.size());
        Uri get = Uri.parse(call("GET", "https://bc.adserver.example/bcn?")[1]);
        // The ad beacon carries the app id, beacon type, token, slot, the two positions 1500 and
        // 1400, the extra ch as given, and snd.
        assertEquals(Arrays.asList("app-1", "CLOSE", "tok-1", "slot-1", "1500", "1400", "2", "1"),
                params(get, "aid", "b", "t", "s", "p", "lp", "ch", "snd"));
        call("GET", "https://tracker.example/imp?id=9");
        String[] post = call("POST", "https://er.adserver.example/err?");
        // The error POST's body is exactly the cause chain's payload, while its query carries the
        // codes, the token, IMAGE, the advertiser, the event's 1234 and the impression time 777.
        assertEquals(cause.toPayload(), post[2]);
        assertEquals(Arrays.asList("402", "202", "402", "tok-1", "IMAGE", "adv", "1234", "777", "1", "1"),
                params(Uri.parse(post[1]), "c", "dc", "cause", "t", "at", "a", "pt", "it", "ss", "chk"));
        // The script is kept under omidjs- plus the hash of its URL, both in memory and as a file
        // of that name.
        String key = "omidjs-" + IdUtil.hash("https://lib.example/omid.js");
        assertEquals("omid();", omid.libraries.get(key));
        assertEquals("omid();", new String(Files.readAllBytes(new File(omid.directory, key).toPath()), StandardCharsets.UTF_8));
    }

    private String[] call(String method, String urlPrefix) {
        for (String[] call : http.calls) {
            if (call[0].equals(method) && call[1].startsWith(urlPrefix)) {
                return call;
            }
        }
        throw new AssertionError("no " + method + " " + urlPrefix);
    }

    private static List<String> params(Uri uri, String... keys) {
        List<String> values = new ArrayList<>();
        for (String key : keys) {
            values.add(uri.getQueryParameter(key));
        }
        return values;
    }

    /** Runs the failed head of the queue again n times, returning each backoff it had waited for. */
    private long[] retry(int n) throws InterruptedException {
        long[] delays = new long[n];
        for (int i = 0; i < n; i++) {
            // Because the clock always reads NOW, this difference is the backoff the failed
            // attempt set.
            delays[i] = scheduler.queue.requests.get(0).nextAttemptTime - NOW;
            // Clearing the backoff lets the head run on the next drain instead of waiting in real
            // time.
            scheduler.clearBackoff();
            drain();
        }
        return delays;
    }

    @Test
    public void aFailedRequestIsRetriedAfterBackoffUntilItSucceeds() throws Exception {
        Scripted request = new Scripted(RequestType.VastBeaconRequest, null, false, true);
        scheduler.enqueue(request);
        drain();
        assertEquals(1, scheduler.queue.requests.get(0).attempts);
        // One failure gives a 60000 ms backoff; the second run succeeds and the request leaves the
        // queue.
        assertArrayEquals(new long[] {60000}, retry(1));
        assertEquals(2, request.runs);
        assertTrue(scheduler.queue.requests.isEmpty());
    }

    @Test
    public void givesUpAfterFourTriesWithDoublingBackoffAndReleasesTheToken() throws Exception {
        AdLoader loader = new AdLoader(null, null, null, null, scheduler, null, null, null);
        // started marks the loader as busy; giving up on its request must clear it.
        loader.started = true;
        Scripted request = new Scripted(RequestType.AdRequest, loader, false);
        scheduler.enqueue(request);
        drain();
        // The backoff doubles from 60000 to 120000 and 240000; after the fourth failed run the
        // request is dropped, with no further backoff.
        assertArrayEquals(new long[] {60000, 120000, 240000}, retry(3));
        assertEquals(4, request.runs);
        assertTrue(scheduler.queue.requests.isEmpty());
        assertFalse(loader.started);
    }

    @Test
    public void lowerTypeCodeRunsFirstAndTiesKeepQueueOrder() throws Exception {
        CountDownLatch gate = holdWorker();
        for (RequestType type : new RequestType[] {RequestType.ErrorBeaconRequest, RequestType.OmidJsLibRequest,
                RequestType.AdRequest, RequestType.AdBeaconRequest, RequestType.VastBeaconRequest}) {
            // All five are queued while the worker is held, so the order in which they run comes
            // from the scheduler's type ranking, not from enqueue order.
            scheduler.enqueue(new Scripted(type, null, true));
        }
        gate.countDown();
        drain();
        assertEquals(Arrays.asList("AdBeaconRequest", "VastBeaconRequest", "AdRequest", "OmidJsLibRequest", "ErrorBeaconRequest"), ran);
    }

    @Test
    public void adLoaderFetchesOnceAtATimeStoresTheAdAndTellsTheCallbacks() throws Exception {
        AdStorage storage = new AdStorage();
        List<AdInfo> told = new ArrayList<>();
        http.answer("https://ad.adserver.example/ad?", 200, AD);
        AdLoader loader = new AdLoader(new AdRequest("slot-1"), params, omid, told::add, scheduler, http, storage, new Logger());
        CountDownLatch gate = holdWorker();
        loader.load();
        // The second load is ignored while the first is in progress, so only one request is
        // queued.
        loader.load();
        assertEquals(1, scheduler.queue.requests.size());
        gate.countDown();
        drain();
        // A second drain is needed, because the ad response leads to a follow-up fetch of the OMID
        // script.
        drain();

        assertEquals("slot-1", Uri.parse(call("GET", "https://ad.adserver.example/ad?")[1]).getQueryParameter("s"));
        assertEquals("tok-1", storage.ads.get("slot-1").token);
        // The callback receives the same instance that was stored for the slot.
        assertEquals(Arrays.asList(storage.ads.get("slot-1")), told);
        call("GET", "https://lib.example/omid.js");
        assertEquals(2, http.calls.size());
        assertFalse(loader.started);
    }

    @Test
    public void unreadableAdDataGivesUpAtOnceAndReleasesTheToken() throws Exception {
        // adType 7 is not a known creative type, so reading the ad fails.
        http.answer("https://ad.adserver.example/ad?", 200, AD.replace("'adType':2", "'adType':7"));
        AdStorage storage = new AdStorage();
        AdLoader loader = new AdLoader(new AdRequest("slot-1"), params, omid, ad -> {}, scheduler, http, storage, new Logger());
        loader.load();
        drain();
        // A single call: an unreadable response is not retried, nothing is stored, and started is
        // cleared.
        assertEquals(1, http.calls.size());
        assertTrue(scheduler.queue.requests.isEmpty());
        assertTrue(storage.ads.isEmpty());
        assertFalse(loader.started);
    }
}
