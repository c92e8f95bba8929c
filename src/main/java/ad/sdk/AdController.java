/*
 * AdController runs one ad slot through its lifecycle: it loads an ad, shows it, turns user
 * actions into beacons and tears everything down again. requestAd moves the state from NOT_LOADED
 * to LOADING and then either draws a cached ad by weighted random choice or starts a network
 * request on a new thread. The loader then calls back onAdLoaded or onLoadFailed. onAdLoaded
 * builds the player, binds it into the host view, starts measurement and registers with the shared
 * ticker, so onFrame then runs on each tick. Clicks, URL opens, questionnaire answers, replays,
 * closes and viewability updates become beacons on BeaconSender queues and tracker URL requests.
 * The state field, guarded by stateLock, keeps transitions single-shot: onFatalError and
 * reportError each switch to ERROR once, send an error beacon and post view teardown to the main
 * thread.
 */
package ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

import asset.AssetLoader;
import base.AdCandidate;
import base.AdFilter;
import base.AdInventory;
import base.AdRequestTask;
import base.BeaconSender;
import base.CacheStatus;
import base.ClickNotifier;
import base.CloseNotifier;
import common.ErrorCause;
import common.ErrorCode;
import base.ErrorListener;
import base.ErrorNotifier;
import common.EventDispatcher;
import base.LastErrorHolder;
import base.LoadErrorNotifier;
import base.LoadNotifier;
import base.ReplayNotifier;
import base.ResolvedAd;
import beacon.BeaconType;
import beacon.Tracker;
import beacon.TrackerEvent;
import beacon.ViewabilityCondition;
import beacon.ViewabilityMode;
import beacon.ViewabilityType;
import cache.CacheState;
import config.MediaConfig;
import config.SlotConfig;
import format.FormatConfig;
import loaded.AdSlot;
import loaded.AdStore;
import loaded.CachedAd;
import loaded.LoadRequest;
import loaded.LoadedAd;
import loader.AdLoader;
import loader.AdResponseCallback;
import loader.AdSelector;
import loader.DeliverTask;
import measurement.MeasurementListener;
import measurement.MeasurementReflection;
import measurement.MeasurementSession;
import model.AdInfo;
import model.CampaignId;
import model.SlotWeight;
import app.requests.AdBeaconRequest;
import app.requests.ErrorBeaconRequest;
import app.requests.VastBeaconRequest;
import util.NetResult;
import state.AdState;
import state.FeatureFlag;
import state.StateListener;
import state.StateProvider;
import ticker.TickListener;
import ticker.TickTask;
import ticker.Ticker;
import events.AdBeaconData;
import tracking.DisplayMode;
import events.ErrorEvent;
import tracking.PlaybackInfo;
import tracking.TrackerListener;
import tracking.TrackerSet;
import tracking.ViewabilityTracker;

/**
 * One object takes the load, tick, tracker, player, state and error listener roles, so every
 * callback reads and updates the same fields listed below.
 */
public class AdController implements AdLoadListener, TickListener, TrackerListener, PlayerEventListener, StateListener, ErrorListener {
    /**
     * Stays null until onAdLoaded creates a player, and releaseView sets it back to null, so every
     * use is null-checked first.
     */
    public PlayerController player;
    public boolean closeRequested;
    /**
     * Copied from the loaded ad's info in onAdLoaded; null before that.
     */
    public Long duration;
    /**
     * Holds the loaded ad, empty until onAdLoaded; methods read it through get() and treat null as
     * "no ad loaded".
     */
    public final AtomicReference<LoadedAd> content;
    public final Context context;
    /**
     * For each non-repeatable tracker event, the set of URLs already enqueued, so notifyTrackers
     * requests each such URL at most once per controller.
     */
    public final EnumMap<TrackerEvent, Set<String>> firedTrackers;
    public final AdHostView adHost;
    public final EventDispatcher eventDispatcher;
    public final PlaybackWatcher playbackWatcher = new PlaybackWatcher();
    /**
     * Created in onAdLoaded around the new player and bound to the host view when one is given.
     */
    public ViewBinder binder;
    /**
     * Bound to the main looper so teardown posted from error paths runs where views may be
     * touched.
     */
    public final Handler mainHandler;
    /**
     * Created in onAdLoaded; updateViewability walks its trackers, so it needs a loaded ad first.
     */
    public TrackerSet viewabilityTrackers;
    public final AdSlot slot;
    public final SdkEnvironment config;
    public final AssetLoader assetLoader;

    /**
     * Uptime deadline for onReady: while not ready, onFrame reports READY_TIMEOUT once
     * SystemClock.uptimeMillis() passes it. Long.MAX_VALUE turns the check off, and onReady
     * restores that value.
     */
    public long deadlineMillis = Long.MAX_VALUE;
    /**
     * Set by onReady; until then onFrame only checks the deadline and does not tick the player.
     */
    public boolean isReady;

    public boolean isBusy;

    /**
     * Largest value seen by updateViewability; createEvent copies it into every beacon.
     */
    public double visibleRatio;

    /**
     * Holds this controller's AdState; the constructor registers the controller as a listener so
     * sound changes reach the player.
     */
    public final StateProvider stateProvider;

    /**
     * Guards every read and write of state, so checking and changing it happen as one step.
     */
    public final Object stateLock = new Object();
    /**
     * Moves NOT_LOADED to LOADING in requestAd, LOADING to LOADED in onAdLoaded, and LOADED or
     * ERROR to CLOSED in close; ERROR can be entered from any other state by onFatalError or
     * reportError.
     */
    public LoadState state;
    /**
     * Non-null while the ad is shown full screen; it changes the display mode in beacons, is the
     * first source tried by findActivity, and gets per-tick updates in onFrame.
     */
    public FullscreenController fullscreen;

    /**
     * Looks up the format config for this controller's slot id in the loaded ad's info; returns
     * null when no ad is loaded.
     */
    public final FormatConfig getAdInfo() {
        LoadedAd savedAd = content.get();
        if (savedAd == null) {
            return null;
        }
        return AdInfo.findFormat(savedAd.info, slot.slotId);
    }

    public LoadState getState() {
        // Read under the lock so callers never see a state in the middle of a check-and-set done
        // elsewhere.
        synchronized (stateLock) {
            return state;
        }
    }

    @Override
    public void onStateChanged(AdState newState) {
        boolean soundEnabled = newState.isSoundEnabled();
        PlayerController player = this.player;
        if (player != null) {
            player.setSoundEnabled(soundEnabled);
        }
        LoadedAd currentAd = this.content.get();
        if (currentAd != null) {
            MeasurementSession session = currentAd.measurement;
            if (session != null) {
                float volume = soundEnabled ? 1.0F : 0.0F;
                Object mediaEvents = session.mediaEvents;
                if (mediaEvents != null) {
                    NetResult result = MeasurementReflection.invoke(MeasurementReflection.VOLUME_CHANGE, void.class, mediaEvents, volume);
                    if (!result.success) {
                        session.errorLogger.log(result.error.getMessage());
                    }
                }
            }
        }
    }

    public final void onFatalError(ErrorCause error) {
        // Only the first error wins: once state is ERROR, later calls return here. No beacon,
        // notifier or teardown runs twice.
        synchronized (this.stateLock) {
            if (this.state == LoadState.ERROR) {
                return;
            }
            state = LoadState.ERROR;
        }

        LoadedAd currentAd = content.get();

        // Errors from this path carry playback position 0.
        ErrorEvent event = new ErrorEvent(currentAd, slot, error, this.stateProvider.current(), 0L);

        BeaconSender sender = this.config.beaconSender;
        sender.beaconQueue.enqueue(new ErrorBeaconRequest(event, sender.queryBuilder, sender.http, sender.logger));

        this.notifyTrackers(TrackerEvent.ERROR);

        EventDispatcher dispatcher = this.eventDispatcher;
        AdErrorCode code = error.getCode();
        // Posts a load-error notification, unlike reportError, which posts ErrorNotifier.
        dispatcher.handler.post(new LoadErrorNotifier(dispatcher, code));

        // Fullscreen dismissal and view removal go to the main looper because Android views may
        // only be changed on the main thread.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fullscreen != null) {
                    fullscreen.dismiss();
                    fullscreen = null;
                }
                releaseView();
            }
        });
    }

    public final NetResult<Activity> findActivity() {
        // Tries the fullscreen activity first, then the context if it is an Activity, and only
        // then the reflective lookup below.
        if (this.fullscreen != null) {
            return NetResult.success(this.fullscreen.activity);
        }
        if (context instanceof Activity) {
            return NetResult.success((Activity) context);
        }
        try {
            // Take the first activity record that is not paused from the current ActivityThread.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentActivityThread");
            Object currentActivityThread = method.invoke(null);
            // mActivities is a private map of activity records, so it is made accessible before
            // reading; if several records are not paused, whichever the map yields first is
            // returned.
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(currentActivityThread);
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    return NetResult.success(activity);
                }
            }
            // Reached when every record is paused, or there are none.
            return NetResult.failure(new ErrorCause(ErrorCode.AD_CONTROLLER_GET_ACTIVITY_FAILED_WITHOUT_EXCEPTION));
        } catch (Exception e) {
            return NetResult.failure(new ErrorCause(ErrorCode.AD_CONTROLLER_GET_ACTIVITY_FAILED_WITH_EXCEPTION, e));
        }
    }

    public void onQuestionnaireAnswered(int choice) {
        // Position stays 0 when there is no player.
        int currentPositionMillis = 0;
        if (this.player != null) {
            currentPositionMillis = this.player.getCurrentPositionMillis();
        }
        LoadedAd currentAd = this.content.get();
        // createEvent dereferences the loaded ad, so without one the answer is reported as an
        // error instead of a beacon.
        if (currentAd == null) {
            reportError(new ErrorCause(
                    ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_ANSWER), currentPositionMillis);
            return;
        }
        HashMap<String, String> eventMessage = new HashMap<>();
        // Sends the choice as a decimal string under key "ch"; for example, choice 2 becomes "2".
        eventMessage.put("ch", choice + "");
        AdBeaconData event = createEvent(BeaconType.QUESTIONNAIRE, currentPositionMillis);
        event.extras = eventMessage;
        this.postEvent(event);
    }

    public void click() {
        int currentPosition = 0;
        if (this.player != null) {
            currentPosition = this.player.getCurrentPositionMillis();
        }
        // The ad read here is the one whose measurement session gets the click interaction at the
        // end, even when the redirect below is skipped.
        LoadedAd adAtBeginningOfClick = this.content.get();
        if (adAtBeginningOfClick == null) {
            reportError(new ErrorCause(
                    ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_CLICK), currentPosition);
            return;
        }
        // The ad is read again before the redirect; if it became null in between, an error is
        // reported and only the measurement step below still runs.
        LoadedAd adAtEndOfClick = this.content.get();
        if (adAtEndOfClick == null) {
            reportError(new ErrorCause(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_DO_REDIRECT), currentPosition);
        } else {
            AdBeaconData clickEvent = this.createEvent(BeaconType.REDIRECT, currentPosition);
            boolean isVideoCurrentlyNotAudible = this.config.videoCurrentlyNotAudible.get();
            // When the not-audible flag is set, listeners get ClickNotifier right away, and the
            // same flag is handed to RedirectTask.
            if (isVideoCurrentlyNotAudible) {
                EventDispatcher dispatcher = this.eventDispatcher;
                dispatcher.handler.post(new ClickNotifier(dispatcher));
            }
            this.notifyTrackers(TrackerEvent.CLICK_BEACON);
            // RedirectTask runs on a new thread, so the caller does not wait on it.
            new Thread(new RedirectTask(this, clickEvent, adAtEndOfClick, isVideoCurrentlyNotAudible)).start();
        }

        MeasurementSession session = adAtBeginningOfClick.measurement;
        if (session != null) {
            Object mediaEvents = session.mediaEvents;
            if (mediaEvents != null) {
                NetResult result = MeasurementReflection.invoke(MeasurementReflection.USER_INTERACTION, void.class, mediaEvents, MeasurementReflection.CLICK_INTERACTION);
                if (!result.success) {
                    session.errorLogger.log(result.error.getMessage());
                }
            }
        }
    }

    public void openUrl(final String targetUrl) {
        // Without a player it returns silently: no beacon is sent and no activity is started.
        if (this.player == null) {
            return;
        }
        int currentPosition = this.player.getCurrentPositionMillis();
        HashMap<String, String> eventMessage = new HashMap<>();
        // The target URL travels with the OPEN_URL beacon under key "to".
        eventMessage.put("to", targetUrl);
        AdBeaconData event = this.createEvent(BeaconType.OPEN_URL, currentPosition);
        event.extras = eventMessage;
        this.postEvent(event);
        Uri uri = Uri.parse(targetUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and Android
        // rejects startActivity from a non-Activity context without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    public final void notifyTrackers(TrackerEvent progressEventType) {
        // Sends every tracker URL of the loaded ad registered for the given event; does nothing
        // without an ad or without trackers.
        LoadedAd currentAd = this.content.get();
        if (currentAd == null || currentAd.info.trackers == null) {
            return;
        }

        for (Tracker tracker : currentAd.info.trackers) {
            if (tracker.event == progressEventType) {
                String url = tracker.url;

                // A repeatable event enqueues every matching URL on each call, so a tracker can
                // fire many times.
                if (progressEventType.repeatable) {
                    BeaconSender sender = config.beaconSender;
                    sender.trackerQueue.enqueue(new VastBeaconRequest(url, sender.http));
                } else {
                    // Non-repeatable trackers fire once per URL.
                    if (!firedTrackers.containsKey(progressEventType)) {
                        firedTrackers.put(progressEventType, new HashSet<String>());
                    }
                    // Set.add returns false for a URL already sent; for example, two CLOSE
                    // trackers with the same URL produce one request.
                    if (firedTrackers.get(progressEventType).add(url)) {
                        BeaconSender sender = config.beaconSender;
                        sender.trackerQueue.enqueue(new VastBeaconRequest(url, sender.http));
                    }
                }
            }
        }
    }

    public void close(int positionMillis) {
        LoadState prevState;
        synchronized (this.stateLock) {
            // Close is valid only from LOADED or ERROR; the previous state is kept so the check
            // below runs outside the lock.
            prevState = state;
            if (state == LoadState.LOADED
                    || state == LoadState.ERROR) {
                state = LoadState.CLOSED;
            }
        }

        // Any other state, such as LOADING or CLOSED, is reported as an invalid close and moves to
        // ERROR through reportError.
        if (prevState != LoadState.LOADED && prevState != LoadState.ERROR) {
            reportError(new ErrorCause(ErrorCode.AD_CONTROLLER_INVALID_STATE_ON_CLOSE,
                    "CurrentState: " + prevState.name()), positionMillis);
            return;
        }

        LoadedAd currentAd = this.content.get();
        if (currentAd == null) {
            this.reportError(new ErrorCause(
                    ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_CLOSE), positionMillis);
            return;
        }

        // Order: the close beacon and trackers first, then view release and the listener callback,
        // then the measurement session is finished and the cached ad is marked free.
        this.postEvent(this.createEvent(BeaconType.CLOSE, positionMillis));

        this.notifyTrackers(TrackerEvent.CLOSE);
        this.releaseView();

        EventDispatcher dispatcher = this.eventDispatcher;
        dispatcher.handler.post(new CloseNotifier(dispatcher));

        MeasurementSession session = currentAd.measurement;
        if (session != null) {
            NetResult result = MeasurementReflection.invoke(MeasurementReflection.FINISH_SESSION, void.class, session.adSession);
            if (!result.success) {
                session.errorLogger.log(result.error.getMessage());
            }
        }
        CachedAd cachedAd = currentAd.cachedAd;
        // inUse is cleared under the CachedAd's own monitor, not stateLock.
        synchronized (cachedAd) {
            cachedAd.inUse = false;
        }

        // Marks the ad's display state as not showing.
        currentAd.displayState.showing = false;
    }

    public final void replay(int currentPositionMillis, boolean notifyServerAboutTheReplay) {
        LoadedAd currentAd = this.content.get();
        if (currentAd == null) {
            reportError(new ErrorCause(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_REPLAY), currentPositionMillis);
            return;
        }
        // The beacon and REWIND trackers go out only when asked; the player restart and
        // ReplayNotifier happen either way.
        if (notifyServerAboutTheReplay) {
            this.postEvent(createEvent(BeaconType.REPLAY, currentPositionMillis));
            notifyTrackers(TrackerEvent.REWIND);
        }
        if (player != null) {
            player.restart();
        }
        EventDispatcher dispatcher = this.eventDispatcher;
        dispatcher.handler.post(new ReplayNotifier(dispatcher));
    }

    public void setClickThroughCustomTabsEnabled(boolean enabled) {
        StateProvider provider = this.stateProvider;
        AdState state;
        List<StateListener> listeners;
        // Builds a new AdState that copies sound, privacy and opt-out and replaces only the
        // custom-tabs flag. It takes a listener snapshot under the lock.
        synchronized (provider.lock) {
            AdState oldState = provider.state;
            FeatureFlag clickThroughCustomTabs = enabled ? FeatureFlag.ENABLED : FeatureFlag.DISABLED;
            state = provider.state = new AdState(
                    oldState.sound,
                    oldState.privacy,
                    clickThroughCustomTabs,
                    oldState.optOut
            );
            listeners = provider.listeners.snapshot();
        }
        // Listeners are called after the lock is released, so callbacks such as this controller's
        // onStateChanged do not run while holding provider.lock.
        for (StateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public void onResume() {
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void onFrame() {
        if (isReady) {
            if (player != null) {
                player.onTick();
            }
            if (fullscreen != null) {
                fullscreen.onTick();
                FullscreenController current = this.fullscreen;
                int position = current.player.getCurrentPositionMillis();
                PositionView primary = current.primaryPositionView;
                if (primary != null) {
                    primary.setPosition(position);
                }
                PositionView secondary = current.secondaryPositionView;
                if (secondary != null) {
                    secondary.setPosition(position);
                }
            }
        } else if (SystemClock.uptimeMillis() > deadlineMillis) {
            // reportError's guard means repeated ticks past the deadline report the timeout only
            // once.
            reportError(new ErrorCause(ErrorCode.AD_CONTROLLER_READY_TIMEOUT), 0);
        }
    }

    public LoadedAd getContent() {
        return content.get();
    }

    public boolean isConsentGranted() {
        // Reads the sound flag of the current AdState.
        return stateProvider.current().isSoundEnabled();
    }

    public void requestAd() {
        LoadState prevState;
        synchronized (this.stateLock) {
            // Only a controller in NOT_LOADED can load; the check and the switch to LOADING happen
            // together under the lock.
            prevState = state;
            if (state == LoadState.NOT_LOADED) {
                state = LoadState.LOADING;
            }
        }
        if (prevState != LoadState.NOT_LOADED) {
            // A second call, or a call after an error or close, becomes a fatal error that names
            // the state it found.
            onFatalError(new ErrorCause(
                    ErrorCode.AD_CONTROLLER_INVALID_STATE_ON_LOAD,
                    "CurrentState: " + prevState.name()
            ));
            return;
        }

        AdLoader requester = config.adLoader;
        AdSlot adSlot = this.slot;
        AdState adState = this.stateProvider.current();
        AdStore store = requester.store;
        AdFilter filter = requester.filter;
        long currentTimeMillis = System.currentTimeMillis();
        CacheState cache = store.cache.current();
        AdInventory inventory = cache.inventory;

        // Collect every cached ad together with its weight for this slot.
        ArrayList<AdCandidate> candidates = new ArrayList<>();
        // Weight rule: if the inventory lists weights for this slot, an ad gets its campaign's
        // listed weight, or 0 when the campaign is not listed. With no list, every ad weighs 1.
        for (AdInfo ad : inventory.ads) {
            Long availableFrom = inventory.availableFromTimes.get(ad.campaignId);
            // A missing availability time counts as 0, so the ad is treated as available at any
            // timestamp.
            long availableFromMillis = availableFrom != null ? availableFrom.longValue() : 0L;
            String slotId = adSlot.slotId;
            CampaignId campaignId = ad.campaignId;
            Map<String, List<SlotWeight>> slotWeights = inventory.slotWeights;
            int weight;
            if (slotWeights != null && slotWeights.get(slotId) != null) {
                weight = 0;
                for (SlotWeight slotWeight : inventory.slotWeights.get(slotId)) {
                    if (slotWeight.campaignId.equals(campaignId)) {
                        weight = slotWeight.weight;
                        break;
                    }
                }
            } else {
                weight = 1;
            }
            // Each candidate stores the ad's resolved cache status and a deliverable flag from the
            // loader's filter, taken at the same currentTimeMillis.
            ResolvedAd resolved = AdInventory.resolve(ad, store.assetLoader);
            boolean deliverable = filter.isDeliverable(ad, adSlot.slotId, adSlot.format, resolved.status, currentTimeMillis);
            candidates.add(new AdCandidate(resolved, availableFromMillis, weight, deliverable));
        }

        MediaConfig mediaConfig = cache.mediaConfig;
        NetResult<LoadRequest> checkResult;
        // Checks before loading: a media config must exist, a slot config must match both format
        // and slot id, and a restricted slot needs a config that allows restricted slots.
        if (mediaConfig == null) {
            checkResult = NetResult.failure(new ErrorCause(ErrorCode.EMPTY_MEDIA_CONFIG, "media config is empty"));
        } else {
            SlotConfig slotConfig = null;
            // The loop does not break, so when several configs match, the last one is used.
            for (SlotConfig candidateConfig : mediaConfig.slotConfigs) {
                if (candidateConfig.formats.contains(adSlot.format) && candidateConfig.slotId.equals(adSlot.slotId)) {
                    slotConfig = candidateConfig;
                }
            }
            if (slotConfig == null) {
                checkResult = NetResult.failure(new ErrorCause(ErrorCode.BAD_SLOT_ID, "config for slot id " + adSlot.slotId + " is not found"));
            } else if (!adSlot.restricted || slotConfig.allowsRestricted) {
                checkResult = NetResult.success(new LoadRequest(adSlot, cache.mediaConfig, slotConfig, cache, candidates, store.deviceState(), adState, currentTimeMillis));
            } else {
                checkResult = NetResult.failure(new ErrorCause(ErrorCode.AD_LOAD_RESTRICTED_SLOT_NOT_ALLOWED));
            }
        }

        if (checkResult.success) {
            LoadRequest request = checkResult.value;
            String requestSlotId = request.slot.slotId;
            SlotConfig requestSlotConfig = null;
            // This second lookup matches by slot id alone and keeps the first match; if none is
            // found, the failure is posted on the loader's handler.
            for (SlotConfig candidateConfig : request.mediaConfig.slotConfigs) {
                if (candidateConfig.slotId.equals(requestSlotId)) {
                    requestSlotConfig = candidateConfig;
                    break;
                }
            }
            if (requestSlotConfig == null) {
                ErrorCause notFound = new ErrorCause(ErrorCode.AD_CHECK_ERROR_SLOT_CONFIG_NOT_FOUND);
                requester.handler.post(new AdLoader.FailureTask(requester, this, notFound));
                return;
            }
            // Slot configs without real-time requests are served from the local cache; the others
            // fall through to the network request further down.
            if (!requestSlotConfig.realTimeRequest) {
                AdSelector selector = requester.selector;
                AdSlot requestSlot = request.slot;
                NetResult<CachedAd> selection = null;
                // nextDouble is in [0,1), so a suppression rate of 0.2 suppresses about one
                // request in five, 0 suppresses none, and 1 or more suppresses every request.
                if (!(selector.random.nextDouble() < request.slotConfig.suppressionRate)) {
                    ArrayList<AdCandidate> eligible = new ArrayList<>();
                    for (AdCandidate candidate : request.candidates) {
                        AdFilter selectorFilter = selector.filter;
                        String slotId = requestSlot.slotId;
                        AdFormat format = requestSlot.format;
                        long timestamp = request.timestamp;
                        AdInfo ad = candidate.resolved.ad;
                        boolean isEligible;
                        // An ad is eligible only if all of these hold: the selector's filter
                        // matches, the ad has not expired at the request time, the slot is not
                        // excluded, and the slot is included (or there is no include list). Its
                        // weight must also be above 0, its cache status COMPLETE or ENOUGH, and
                        // its availability time not later than the request time.
                        if (selectorFilter.matches(ad, slotId, format) && ad.expiresAt >= timestamp) {
                            List<String> excluded = ad.excludedSlotIds;
                            if (excluded == null || !excluded.contains(slotId)) {
                                List<String> included = ad.includedSlotIds;
                                if ((included == null || included.contains(slotId)) && candidate.weight > 0) {
                                    CacheStatus status = candidate.resolved.status;
                                    isEligible = (status == CacheStatus.COMPLETE || status == CacheStatus.ENOUGH)
                                            && candidate.availableFrom <= timestamp;
                                } else {
                                    isEligible = false;
                                }
                            } else {
                                isEligible = false;
                            }
                        } else {
                            isEligible = false;
                        }
                        if (isEligible) {
                            eligible.add(candidate);
                        }
                    }
                    // Draw candidates at random, weighted by slot weight, until one is still cached.
                    while (!eligible.isEmpty()) {
                        // Builds cumulative offsets. Weights 3 and 1 give offsets [0, 3] and a
                        // total of 4. A point of 2.5 lands in [0, 3) and picks index 0; a point of
                        // 3.5 picks index 1. Zero weights were filtered out, so the total is
                        // positive.
                        double[] offsets = new double[eligible.size()];
                        double total = 0.0;
                        int count = 0;
                        for (AdCandidate candidate : eligible) {
                            offsets[count] = total;
                            total += candidate.weight;
                            count++;
                        }
                        double point = selector.random.nextDouble() * total;
                        int index = 0;
                        while (true) {
                            int last = count - 1;
                            // The last candidate is taken without a range test, which covers any
                            // point at or beyond the last offset.
                            if (index >= last) {
                                index = last;
                                break;
                            }
                            if (offsets[index] <= point && point < offsets[index + 1]) {
                                break;
                            }
                            index++;
                        }
                        // The drawn candidate is removed, so if the cache no longer holds it, the
                        // next draw is among the rest; the loop ends when the list is empty.
                        AdCandidate picked = eligible.remove(index);
                        CachedAd cachedAd = selector.adCache.find(picked.resolved.ad);
                        if (cachedAd != null) {
                            selection = NetResult.success(cachedAd);
                            break;
                        }
                    }
                    // With nothing selected, the selector's last recorded error is taken and
                    // cleared under its lock; if there is none, NO_CACHED_AD is used.
                    if (selection == null) {
                        LastErrorHolder lastErrorHolder = selector.lastError;
                        ErrorCause lastError;
                        synchronized (lastErrorHolder.lock) {
                            lastError = lastErrorHolder.error;
                            lastErrorHolder.error = null;
                        }
                        selection = NetResult.failure(lastError == null ? new ErrorCause(ErrorCode.NO_CACHED_AD) : lastError);
                    }
                } else {
                    selection = NetResult.fromCode(ErrorCode.SUPPRESSED);
                }
                if (selection.success) {
                    CachedAd cachedAd = selection.value;
                    // The selected cached ad is delivered from the loader's handler, not from this
                    // call.
                    requester.handler.post(new DeliverTask(requester, cachedAd, request, this));
                    return;
                }
                requester.fail(selection.error, this);
                return;
            }
            // Real-time slots send the request on a new thread; AdResponseCallback gets the
            // result.
            BeaconSender sender = requester.beaconSender;
            AdResponseCallback callback = new AdResponseCallback(requester, this, request);
            new Thread(new AdRequestTask(sender, request, callback)).start();
            return;
        }
        // Reached when one of the checks above failed.
        requester.fail(checkResult.error, this);
    }

    public void onLoadFailed(ErrorCause error) {
        // A NO_AD failure can also trigger a cache refresh when the cache is stale. The interval
        // defaults to 30 minutes (1,800,000 ms) without a media config. With updatedAt T, a
        // failure at T + 1,800,001 ms triggers the refresh.
        if (error.getCode() == AdErrorCode.NO_AD) {
            CacheState cache = config.cacheStore.current();

            long refreshIntervalMillis = MILLISECONDS.convert(30, MINUTES);
            if (cache.mediaConfig != null) {
                refreshIntervalMillis = cache.mediaConfig.refreshIntervalMillis;
            }

            long now = System.currentTimeMillis();
            if (now > cache.updatedAt + refreshIntervalMillis) {
                config.cacheRefresher.refresh();
            }
        }

        // Every load failure ends in the single-shot fatal error path.
        onFatalError(error);
    }

    public void onAdLoaded(LoadedAd ad) {
        LoadState prevState;
        synchronized (this.stateLock) {
            // Only a LOADING controller accepts the loaded ad; any other state is reported as an
            // error and the ad is ignored.
            prevState = state;
            if (state == LoadState.LOADING) {
                state = LoadState.LOADED;
            }
        }

        if (prevState != LoadState.LOADING) {
            reportError(new ErrorCause(
                    ErrorCode.AD_CONTROLLER_INVALID_STATE_ON_LOADED,
                    "CurrentState: " + prevState.name()
            ), 0);
            return;
        }

        this.content.set(ad);
        this.duration = ad.info.durationMillis;

        // The labeled block lets any setup step stop with break while the LOAD beacon, the LOADED
        // trackers, ticker registration and LoadNotifier below still run.
        setup:
        {
            PlayerController newPlayer;
            try {
                newPlayer = PlayerController.create(context, config, ad, this);
            } catch (com.five_corp.ad.internal.exception.AdException e) {
                onFatalError(new ErrorCause(e.errorCode));
                break setup;
            }

            // Creates the viewability trackers for this ad from the configured conditions;
            // updateViewability depends on them.
            this.viewabilityTrackers = new TrackerSet(ad.info, this.config.viewabilityConditions, this);

            StateProvider provider = this.stateProvider;
            SlotConfig slotConfig = ad.slotConfig;
            AdState state;
            List<StateListener> listeners;
            // Applies the slot config's custom-tabs flag to the state and notifies listeners
            // outside the lock. This runs before this.player is assigned, so the new player gets
            // its sound setting directly just below.
            synchronized (provider.lock) {
                AdState oldState = provider.state;
                FeatureFlag clickThroughCustomTabs = slotConfig.clickThroughCustomTabs;
                state = provider.state = new AdState(
                        oldState.sound,
                        oldState.privacy,
                        clickThroughCustomTabs,
                        oldState.optOut
                );
                listeners = provider.listeners.snapshot();
            }
            for (StateListener listener : listeners) {
                listener.onStateChanged(state);
            }

            this.player = newPlayer;

            this.binder = new ViewBinder(newPlayer);

            newPlayer.setSoundEnabled(isConsentGranted());

            // A host view is optional; without one, no layout is applied and no binding happens.
            if (this.adHost != null) {
                FormatConfig format = AdInfo.findFormat(ad.info, ad.slot.slotId);
                // A format with a layout is required to lay out the host; without it the error is
                // reported and setup stops.
                if (format == null || format.layout == null) {
                    reportError(new ErrorCause(ErrorCode.AD_CONTROLLER_FORMAT_CONFIG_UNAVAILABLE), 0);
                    break setup;
                }

                HostCallback adHostListener = new HostCallback(this);

                this.adHost.attach(this.player, ad, this, adHostListener, null);
                this.adHost.applyLayout(format.layout);

                this.binder.bind(this.adHost);
            }

            MeasurementSession session = ad.measurement;
            // Registers the player as the measured ad view, then starts the session; each failure
            // goes to the session listener as a resource-load error and does not stop the load.
            if (session != null) {
                NetResult registerResult = MeasurementReflection.invoke(MeasurementReflection.REGISTER_AD_VIEW, void.class, session.adSession, this.player);
                if (!registerResult.success) {
                    session.listener.onError(
                            MeasurementListener.ErrorType.ERROR_DURING_RESOURCE_LOAD, session.context, registerResult.error);
                }
                NetResult startResult = MeasurementReflection.invoke(MeasurementReflection.START_SESSION, void.class, session.adSession);
                if (!startResult.success) {
                    session.listener.onError(
                            MeasurementListener.ErrorType.ERROR_DURING_RESOURCE_LOAD, session.context, startResult.error);
                }
            }
        }

        this.postEvent(this.createEvent(BeaconType.LOAD, 0));
        this.notifyTrackers(TrackerEvent.LOADED);

        // Register for frame ticks and start the shared timer if it is not running yet.
        Ticker scheduler = this.config.ticker;
        // Registration happens under the ticker's lock. A WeakReference lets the ticker hold the
        // controller without keeping it reachable, and the snapshot check stops a second
        // registration.
        synchronized (scheduler.lock) {
            List<TickListener> listeners = scheduler.listeners.snapshot();
            if (!listeners.contains(this)) {
                scheduler.listeners.references.add(new WeakReference<>(this));
                // The shared Timer is created only on first use; its first tick comes after one
                // interval, then one tick per interval.
                if (scheduler.timer == null) {
                    Timer timer = scheduler.timer = new Timer();
                    TickTask task = new TickTask(scheduler);
                    long interval = scheduler.intervalMillis;
                    timer.schedule(task, interval, interval);
                }
            }
        }

        EventDispatcher dispatcher = this.eventDispatcher;
        dispatcher.handler.post(new LoadNotifier(dispatcher));
    }

    /**
     * This is the same single-shot guard as onFatalError, but it posts ErrorNotifier and records
     * the position the caller passes in.
     */
    public void reportError(ErrorCause error, int positionMillis) {
        synchronized (this.stateLock) {
            if (this.state == LoadState.ERROR) {
                return;
            }
            this.state = LoadState.ERROR;
        }

        LoadedAd currentAd = this.content.get();

        // Unlike onFatalError, the error beacon carries the caller's playback position.
        ErrorEvent event = new ErrorEvent(
                currentAd,
                this.slot,
                error,
                this.stateProvider.current(),
                positionMillis);

        BeaconSender sender = this.config.beaconSender;
        sender.beaconQueue.enqueue(new ErrorBeaconRequest(event, sender.queryBuilder, sender.http, sender.logger));

        this.notifyTrackers(TrackerEvent.ERROR);

        EventDispatcher dispatcher = this.eventDispatcher;
        AdErrorCode code = error.getCode();
        dispatcher.handler.post(new ErrorNotifier(dispatcher, code));

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fullscreen != null) {
                    fullscreen.dismiss();
                    fullscreen = null;
                }
                releaseView();
            }
        });
    }

    public void onReady() {
        // Setting isReady and clearing the deadline stops onFrame's timeout check.
        this.isReady = true;
        this.deadlineMillis = Long.MAX_VALUE;

        CacheState cache = this.config.cacheStore.current();
        // The READY beacon is sent only when a media config exists and enables it.
        if (cache.mediaConfig != null && cache.mediaConfig.readyBeaconEnabled) {
            this.postEvent(this.createEvent(BeaconType.READY, 0));
        }

        LoadedAd currentAd = this.content.get();
        if (currentAd == null) {
            return;
        }

        MeasurementSession session = currentAd.measurement;
        if (session != null) {
            // Reports the impression to the measurement session through reflection; a failure is
            // only logged.
            NetResult result = MeasurementReflection.invoke(MeasurementReflection.IMPRESSION_OCCURRED, void.class, session.adEvents);
            if (!result.success) {
                session.errorLogger.log(result.error.getMessage());
            }
        }
    }

    public void updateViewability(long timeMillis, double visibleRatioPercent) {
        // Keeps the largest value ever passed in, never a lower one, for later beacons.
        visibleRatio = Math.max(visibleRatio, visibleRatioPercent);

        for (ViewabilityTracker tracker : this.viewabilityTrackers.trackers) {
            // Trackers that already fired, and conditions that are not REAL, are skipped and their
            // timestamps are not updated.
            if (tracker.fired) {
                continue;
            }
            ViewabilityCondition condition = tracker.condition;
            if (condition.type != ViewabilityType.REAL) {
                continue;
            }

            if (ViewUtils.meetsThreshold(visibleRatioPercent, condition.threshold)) {
                // Time adds up between consecutive visible updates; the first visible update only
                // sets inView. With a 2000 ms condition and visible updates at 0, 1000 and 2000
                // ms, the totals are 0, 1000 and 2000, and the tracker fires at 2000.
                if (tracker.inView) {
                    tracker.accumulatedMillis += timeMillis - tracker.lastUpdate;
                } else {
                    tracker.inView = true;
                }

                if (tracker.accumulatedMillis >= tracker.condition.durationMillis) {
                    tracker.fire(tracker.accumulatedMillis);
                }
            } else if (tracker.inView) {
                // In succession mode the visible time has to be uninterrupted.
                if (tracker.condition.mode == ViewabilityMode.SUCCESSION) {
                    // In other modes the total is kept across hidden periods and keeps growing on
                    // later visible updates.
                    tracker.accumulatedMillis = 0L;
                }

                tracker.inView = false;
            }
            // Each checked tracker records this time so the next visible update adds only the gap
            // since now.
            tracker.lastUpdate = timeMillis;
        }
    }

    public AdController(Context context, SdkEnvironment config, AdSlot slot, AdHostView adHost, EventDispatcher eventDispatcher) {
        // Starts with no player, no ad, no fired trackers and state NOT_LOADED.
        this.player = null;
        this.closeRequested = false;
        this.duration = null;
        this.content = new AtomicReference<>(null);
        this.firedTrackers = new EnumMap<>(TrackerEvent.class);
        this.isBusy = false;
        this.state = LoadState.NOT_LOADED;
        this.fullscreen = null;

        this.context = context;
        this.config = config;
        this.adHost = adHost;
        this.eventDispatcher = eventDispatcher;
        this.assetLoader = config.assetLoader;
        this.slot = slot;
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Each controller gets its own StateProvider built from the environment's initial AdState.
        this.stateProvider = new StateProvider(this.config.initialAdState());
        this.stateProvider.addListener(this);
    }

    public final void postEvent(AdBeaconData event) {
        // Enqueues the beacon on the shared beacon queue; sending happens elsewhere.
        BeaconSender sender = this.config.beaconSender;
        sender.beaconQueue.enqueue(new AdBeaconRequest(event, sender.queryBuilder, sender.http));
    }

    public final void releaseView() {
        // Releases and drops the player; the null check lets this run again after an earlier
        // release.
        if (this.player != null) {
            this.player.release();
        }
        this.player = null;

        // The parent is read before removal because the host has no parent afterwards, and it is
        // needed for the layout request.
        ViewGroup parent = this.adHost == null ? null : (ViewGroup) this.adHost.getParent();
        ViewUtils.removeFromParent(this.adHost);

        if (parent != null) {
            parent.requestLayout();
        }
    }

    public final AdBeaconData createEvent(BeaconType beaconType, long positionMillis) {
        // Needs a loaded ad, since the fields below are read from it without a null check.
        boolean isFullscreen = this.fullscreen != null;
        DisplayMode displayMode = isFullscreen ? DisplayMode.FULL_SCREEN : DisplayMode.NORMAL;

        LoadedAd currentAd = this.content.get();
        AdState state = this.stateProvider.current();
        double visibleRatio = this.visibleRatio;
        AdInfo adInfo = currentAd.info;
        AdSlot adSlot = currentAd.slot;
        PlaybackInfo playbackInfo = currentAd.playbackInfo;
        boolean isVideoAdCurrentlyNotAudible = currentAd.videoAdNotAudible;
        long positionMsec;

        // lastPositionMillis is read under the ad's monitor. The beacon carries both that recorded
        // position and the caller's positionMillis.
        synchronized (currentAd) {
            positionMsec = currentAd.lastPositionMillis;
        }

        return new AdBeaconData(
                adInfo,
                adSlot,
                beaconType,
                displayMode,
                state,
                playbackInfo,
                isVideoAdCurrentlyNotAudible,
                positionMillis,
                positionMsec,
                visibleRatio);
    }

}
