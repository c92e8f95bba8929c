/*
 * Exercises a movie ad end to end under Robolectric. setUp serves a cached movie ad through a
 * FakeHttpClient, shows it with an AdController in a real activity, and keeps the resulting player
 * handler and MoviePlayer. Player callbacks are stepped on the player's delivery handler, and
 * settle flushes the IO thread, the main looper and the beacon worker so that beacons and app
 * notifications land. Tests cover listener errors and cleanup, metadata and first-frame handling,
 * audio-dependent start of playback, stall and recovery reporting, and the control bar's layout,
 * seeking and buttons. seekTo takes microseconds and getCurrentPosition returns milliseconds.
 */
package ad.sdk;

import static movie.partialcache.player.MoviePlayer.PlayerState.*;
import static audio.AudioSyncController.AudioState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.five_corp.ad.internal.movie.partialcache.PartialCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.requests.RequestSchedulerTest;
import audio.AudioSyncController.AudioState;
import callback.Callback;
import common.EventDispatcher;
import common.ScreenInfo;
import control.ButtonType;
import control.EndButtonType;
import control.ViewConfig;
import http.FakeHttpClient;
import loaded.LoadedAd;
import measurement.MeasurementSession;
import media.PreparedMedia;
import movie.partialcache.player.ListenerRunner;
import movie.partialcache.player.MetaDataPreparedListener;
import movie.partialcache.player.MoviePlayer;
import movie.partialcache.player.PlayerRecoverTask;
import movie.partialcache.player.PlayerStallTask;
import movie.partialcache.player.VideoPlayerReadyListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import threading.IoThreadProvider;
import ui.PlaybackIcons;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MovieAdTest {
    /**
     * Formats handed to metadata callbacks; passing null instead of AUDIO models a movie without a
     * sound track.
     */
    static final MediaFormat VIDEO = MediaFormat.createVideoFormat("video/avc", 320, 240);
    static final MediaFormat AUDIO = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);

    private final FakeHttpClient http = new FakeHttpClient();
    /**
     * Messages the app listener received, in order, as "error CODE", "stall" or "recover".
     */
    private final List<String> told = new ArrayList<>();
    private SdkEnvironment env;
    private AdController controller;
    private PlayerEventHandler view;
    private MoviePlayer player;

    /**
     * JSON fragment appended to the ad: seeking on, one start button and one end button. Without
     * it, or without durationMillis, no control bar is added, as the seek test checks at its end.
     */
    static final String CONTROLS = ",'controls':{'seekEnabled':true,'startButtons':['PAUSE_RESUME'],'endButtons':['TOGGLE_SOUND']}";

    @Before
    public void setUp() throws Exception {
        env = new SdkEnvironment(RuntimeEnvironment.getApplication(), new AdConfig("app-1"));
        // A 125400 ms movie, so a 40 percent seek lands at 50160 ms and 15 s shows as progress 11.
        view = load("m1", ",'durationMillis':125400" + CONTROLS);
        player = view.player;
    }

    /** The movie ad's player, shown through an AdController from a fresh cache. */
    private PlayerEventHandler load(String token, String more) throws Exception {
        // The fixture ad's adType 2, which error beacons report as IMAGE, becomes 1 here so the
        // controller builds the movie player that the final cast expects.
        env.network = http.answer("https://img.example/", 200, "image").answer(AdControllerTest.CACHE, 200, AdControllerTest.cache("",
                AdControllerTest.ad(token, "c1", more).replace("'adType':2", "'adType':1")));
        // The refresh works across the IO thread and the beacon worker, so settle must run before
        // requestAd can find the cached ad.
        env.cacheRefresher.refresh();
        settle();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdHostView host = new AdHostView(activity);
        activity.setContentView(host);
        // The dispatcher delivers on the main looper, so told fills only once settle idles it.
        controller = new AdController(activity, env, AdControllerTest.S1, host, new EventDispatcher(new Handler(Looper.getMainLooper()), new EventDispatcher.Listener() {
            @Override public void onAdError(AdErrorCode code) { told.add("error " + code); }
            @Override public void onAdStall() { told.add("stall"); }
            @Override public void onAdRecover() { told.add("recover"); }
        }));
        controller.requestAd();
        settle();
        return (PlayerEventHandler) controller.player;
    }

    /**
     * Work hops between the IO thread, the main looper and the beacon worker, and each drain waits
     * only for tasks already posted; three rounds let a chain of such hops finish.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            RequestSchedulerTest.drain(IoThreadProvider.getInstance().getHandler());
            shadowOf(Looper.getMainLooper()).idle();
            RequestSchedulerTest.drain(env.beaconSender.beaconQueue.workers.get(0).handler);
        }
    }

    /**
     * Returns the named query parameter of every recorded call whose URL starts with prefix, in
     * call order, reading a snapshot of the call list.
     */
    private List<String> sent(String prefix, String param) {
        List<String> values = new ArrayList<>();
        for (String[] call : new ArrayList<>(http.calls)) {
            if (call[1].startsWith(prefix)) {
                values.add(Uri.parse(call[1]).getQueryParameter(param));
            }
        }
        return values;
    }

    /** Runs the step on the player's thread, as the player does. */
    private void step(MoviePlayer player, Callback listener) throws InterruptedException {
        // Wrapping the callback in ListenerRunner sends it through the player's own exception
        // handling, which the error test depends on.
        player.deliveryHandler.post(new ListenerRunner(player, listener));
        RequestSchedulerTest.drain(player.deliveryHandler);
    }

    @Test
    public void anErrorInAListenerCleansThePlayerUpAndIsReportedOnce() throws Exception {
        // Metadata creates the renderers, and a byte in the cache file plus a 3 s seek give
        // cleanup something to undo; each is checked as reset below.
        step(player, new MetaDataPreparedListener(player, 0, VIDEO, AUDIO));
        Files.write(player.cache.file.toPath(), new byte[] {1});
        player.seekTo(3_000_000L);
        Callback failing = payload -> { throw new IllegalStateException("decoder gone"); };
        step(player, failing);
        // The second failure hits a player already in ERROR and must not report again: exactly one
        // error beacon and one app message are expected.
        step(player, failing);
        settle();
        assertEquals(ERROR, player.state);
        assertNull(player.payload.surfaceRenderer);
        assertNull(player.payload.audioRenderer);
        assertEquals(INIT_SOUND_TRACK_LESS, player.audioSync.state);
        assertEquals(0, player.getCurrentPosition());
        assertFalse(player.cache.file.exists());
        assertEquals(Arrays.asList("302"), sent(AdControllerTest.ERR, "dc"));
        assertEquals(Arrays.asList("error INTERNAL_ERROR"), told);
        // Once cleanup is done the controller no longer holds the player.
        assertNull(controller.player);
    }

    @Test
    public void metadataRequestsTheSurfaceAndSeeksToTheOffsetPlusTheStartOffset() throws Exception {
        // Both values are microseconds; after metadata the position is their sum, 2_000_000 +
        // 500_000 = 2500 ms. With the first PreparedMedia argument false the audio sync starts as
        // INIT_DISABLED, though an audio renderer is still built.
        MoviePlayer muted = new MoviePlayer(RuntimeEnvironment.getApplication(), view, new PreparedMedia(false, 2_000_000L),
                new PartialCache(new File("unused")), 500_000L);
        step(muted, new MetaDataPreparedListener(muted, 0, VIDEO, AUDIO));
        assertEquals(REQUESTING_SURFACE_FOR_FIRST_FRAME, muted.state);
        assertNotNull(muted.payload.surfaceRenderer);
        assertNotNull(muted.payload.audioRenderer);
        assertEquals(INIT_DISABLED, muted.audioSync.state);
        assertEquals(2500, muted.getCurrentPosition());
        // After a seek to 0, a fresh metadata callback leaves the position at 0.
        muted.seekTo(0L);
        step(muted, new MetaDataPreparedListener(muted, 0, VIDEO, AUDIO));
        assertEquals(0, muted.getCurrentPosition());

        // With no audio format, no sound track is queued, no audio renderer exists and the sync
        // state is track-less.
        step(player, new MetaDataPreparedListener(player, 0, VIDEO, null));
        assertFalse(player.pendingQueue.hasSoundTrack);
        assertNull(player.payload.audioRenderer);
        assertEquals(INIT_SOUND_TRACK_LESS, player.audioSync.state);
    }

    @Test
    public void theFirstFramePausesShowsTheMovieAndMakesTheAdReady() throws Exception {
        // Forcing the state places the player at the point where its first frame is being drawn.
        player.state = FIRST_FRAME_RENDERING;
        step(player, new VideoPlayerReadyListener(player));
        assertEquals(PAUSE, player.state);
        // Readiness reaches the controller through the main looper, so it stays false until
        // settle; LOAD was sent while loading and READY follows here.
        assertFalse(controller.isReady);
        settle();
        assertTrue(controller.isReady);
        assertEquals(View.VISIBLE, player.surfaceManager.view.getVisibility());
        assertEquals(View.VISIBLE, player.pauseController.view.getVisibility());
        assertEquals(Arrays.asList("LOAD", "READY"), sent(AdControllerTest.BEACON, "b"));
    }

    @Test
    public void videoReadyPlaysAtOnceWithoutSoundAndAfterPreparingIt() throws Exception {
        step(player, new MetaDataPreparedListener(player, 0, VIDEO, AUDIO));
        // Each pair holds the audio state before and the state expected after: with no track or
        // with sound disabled, video readiness starts playback at once.
        for (AudioState[] states : new AudioState[][] {{INIT_SOUND_TRACK_LESS, PLAYING_SOUND_TRACK_LESS}, {INIT_DISABLED, PLAYING_DISABLED}}) {
            player.state = VIDEO_PREPARING;
            player.audioSync.state = states[0];
            step(player, new VideoPlayerReadyListener(player));
            assertEquals(states[1], player.audioSync.state);
            assertEquals(PLAYING, player.state);
        }
        // With sound enabled, playback waits for the audio side: resuming alternates between the
        // delivery handler and the audio renderer's handler, so three rounds of both are drained.
        player.audioSync.state = INIT_ENABLED;
        player.state = PAUSE;
        view.onResume();
        for (int i = 0; i < 3; i++) {
            RequestSchedulerTest.drain(player.deliveryHandler);
            RequestSchedulerTest.drain(player.payload.audioRenderer.handler);
        }
        assertEquals(PLAYING_ENABLED, player.audioSync.state);
        assertEquals(PLAYING, player.state);
        assertTrue(view.isPlaying());
    }

    /**
     * Records the buffering calls made on it, in order; the stall test installs it as the
     * measurement session's media events.
     */
    public static class MediaEvents {
        public final List<String> calls = new ArrayList<>();
        public void bufferStart() { calls.add("bufferStart"); }
        public void bufferFinish() { calls.add("bufferFinish"); }
    }

    @Test
    public void stallAndRecoverSendTheirBeaconsTellTheAppAndReachTheMediaEvents() throws Exception {
        LoadedAd ad = controller.content.get();
        MeasurementSession measured = new MeasurementSession(RuntimeEnvironment.getApplication(), env.logger);
        MediaEvents events = new MediaEvents();
        measured.mediaEvents = events;
        // The ad is rebuilt with the same data plus the measurement session, because content holds
        // the ad the player reports through.
        controller.content.set(new LoadedAd(ad.info, ad.slot, ad.cachedAd, ad.slotConfig, measured));
        player.seekTo(4_000_000L);
        // Both tasks run directly on the test thread; settle then flushes the beacons and the
        // main-thread callbacks.
        new PlayerStallTask(player).run();
        new PlayerRecoverTask(player).run();
        settle();
        assertEquals(Arrays.asList("LOAD", "STALLED", "RECOVERED"), sent(AdControllerTest.BEACON, "b"));
        // LOAD was sent at position 0 during setUp; stall and recovery report 4000 ms after the 4
        // s seek.
        assertEquals(Arrays.asList("0", "4000", "4000"), sent(AdControllerTest.BEACON, "p"));
        assertEquals(Arrays.asList("stall", "recover"), told);
        assertEquals(Arrays.asList("bufferStart", "bufferFinish"), events.calls);
    }

    @Test
    public void theAdsControlBarLiesOverItsPlayerAndOnlyAUserSeekMovesIt() throws Exception {
        // The control bar is the handler's second child, added after the player's view.
        PlaybackControlView bar = (PlaybackControlView) view.getChildAt(1);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar.seekBar).getOnSeekBarChangeListener();
        // A progress set from code is not a user change, so releasing the thumb afterwards leaves
        // the position at 0.
        bar.seekBar.setProgress(30);
        listener.onStopTrackingTouch(bar.seekBar);
        assertEquals(0, player.getCurrentPosition());
        // A user change to 40 percent of 125400 ms seeks to 50160 ms on release.
        listener.onProgressChanged(bar.seekBar, 40, true);
        listener.onStopTrackingTouch(bar.seekBar);
        assertEquals(50160, player.getCurrentPosition());
        assertEquals(Arrays.asList(ButtonType.PAUSE_RESUME, EndButtonType.TOGGLE_SOUND), Arrays.asList(bar.buttonViews.get(0).first, bar.buttonViews.get(1).first));

        // Ads with controls but no duration, or a duration but no controls, get no bar: the
        // handler keeps its single child.
        assertEquals(1, load("m2", CONTROLS).getChildCount());
        assertEquals(1, load("m3", ",'durationMillis':125400").getChildCount());
    }

    private PlaybackControlView bar(boolean tablet, List<String> seeks) throws JSONException {
        // Seeking is on only for the phone bar; the tablet bar gets the same buttons with seeking
        // off. Tests that never drag the bar pass null for seeks.
        ViewConfig config = new ViewConfig(new JSONObject("{'seekEnabled':" + !tablet
                + ",'startButtons':['PAUSE_RESUME'],'endButtons':['PAUSE_RESUME','TOGGLE_SOUND']}"));
        config.tablet = tablet;
        config.source = new WeakReference<>(view);
        return new PlaybackControlView(RuntimeEnvironment.getApplication(), new PlaybackHost(view, true),
                new ScreenInfo(RuntimeEnvironment.getApplication()), config, (sb, progress, fromUser) -> seeks.add(progress + " " + fromUser));
    }

    /**
     * Returns the bitmap shown by the given button, for identity checks against the shared
     * PlaybackIcons.
     */
    private static Object icon(PlaybackControlView bar, int button) {
        return ((BitmapDrawable) bar.buttonViews.get(button).second.getDrawable()).getBitmap();
    }

    @Test
    public void theControlBarFitsThePortraitOrLandscapeScreenAndShowsTheTimes() throws Exception {
        // 15 s into 125400 ms gives elapsed 00:15, a total of 02:05, and progress 15000 × 100 /
        // 125400 = 11.96, truncated to 11.
        player.seekTo(15_000_000L);
        PlaybackControlView phone = bar(false, null);
        LinearLayout row = (LinearLayout) phone.getChildAt(0);
        assertEquals("00:15", phone.elapsedText.getText().toString());
        assertEquals("02:05", ((TextView) row.getChildAt(3)).getText().toString());
        assertEquals(11, phone.seekBar.getProgress());
        // Sizes are pixels on the 360x640 dp xhdpi screen set by the class config.
        assertEquals(64, phone.elapsedText.getLayoutParams().height);
        assertEquals(57, phone.buttonViews.get(0).second.getLayoutParams().width);
        assertEquals(71 / 648.0, phone.layoutScale.portraitHeight, 1e-9);
        assertEquals(EndButtonType.TOGGLE_SOUND, phone.buttonViews.get(1).first);
        // While the player is muted, the first button shows the mute icon and the sound toggle
        // beside it shows sound-on.
        assertNotNull(icon(phone, 0));
        assertSame(PlaybackIcons.mute, icon(phone, 0));
        assertSame(PlaybackIcons.soundOn, icon(phone, 1));
        // The tablet bar is taller and has a third button, which shows the large mute icon.
        assertEquals(106, bar(true, null).elapsedText.getLayoutParams().height);
        assertSame(PlaybackIcons.muteLarge, icon(bar(true, null), 2));

        // The +land qualifier holds for the rest of this test and changes both the bar height and
        // the portrait height scale.
        RuntimeEnvironment.setQualifiers("+land");
        PlaybackControlView landscape = bar(false, null);
        assertEquals(115, landscape.elapsedText.getLayoutParams().height);
        assertEquals(0.111, landscape.layoutScale.portraitHeight, 0);
    }

    @Test
    public void theControlBarReportsSeeksAndItsButtonsUnmutePauseAndPlayAndToggleSound() throws Exception {
        player.seekTo(15_000_000L);
        List<String> seeks = new ArrayList<>();
        // Both bars get the same user drag to 40. The phone bar passes it on, while the tablet
        // bar, with seeking off, reports the player's own progress 11 as not from the user.
        for (PlaybackControlView bar : new PlaybackControlView[] {bar(false, seeks), bar(true, seeks)}) {
            SeekBar.OnSeekBarChangeListener listener = shadowOf(bar.seekBar).getOnSeekBarChangeListener();
            listener.onProgressChanged(bar.seekBar, 40, true);
            listener.onStopTrackingTouch(bar.seekBar);
        }
        assertEquals(Arrays.asList("40 true", "11 false"), seeks);

        PlaybackControlView bar = bar(false, seeks);
        ImageView sound = bar.buttonViews.get(1).second;
        // The sound toggle turns sound off. The first button, shown as mute, then unmutes the
        // player and turns sound back on, and the toggle turns it off again.
        sound.performClick();
        assertFalse(view.isSoundOn());
        bar.buttonViews.get(0).second.performClick();
        assertFalse(bar.player.isMuted());
        assertTrue(view.isSoundOn());
        sound.performClick();
        assertFalse(view.isSoundOn());

        ImageView pauseResume = bar.buttonViews.get(0).second;
        // Forced states let the pause/resume button act on a playing player with no sound track.
        player.state = PLAYING;
        player.audioSync.state = PLAYING_SOUND_TRACK_LESS;
        pauseResume.performClick();
        assertEquals(PAUSE, player.state);
        assertEquals(View.VISIBLE, player.pauseController.view.getVisibility());
        // Resuming needs the delivery handler drained twice and then the main looper idled; only
        // then is the pause view hidden.
        pauseResume.performClick();
        RequestSchedulerTest.drain(player.deliveryHandler);
        RequestSchedulerTest.drain(player.deliveryHandler);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PLAYING, player.state);
        assertEquals(View.GONE, player.pauseController.view.getVisibility());
    }
}
