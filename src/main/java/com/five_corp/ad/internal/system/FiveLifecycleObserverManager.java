/*
 * Forwards activity pause and resume to the players whose context is that activity. Players are
 * added and removed by callers, held weakly, and matched to the activity on each callback.
 */
package com.five_corp.ad.internal.system;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import ad.sdk.PlayerController;

/**
 * Passes the pause and resume of an activity on to the players shown in it.
 */
public class FiveLifecycleObserverManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Keys are weak, so a player no one else references drops out without a call to remove. The
     * synchronized wrapper guards single calls, but iteration must still lock the set.
     */
    private final Set<PlayerController> players = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public FiveLifecycleObserverManager(Application application) {
        // Each instance registers itself on creation and is never unregistered here.
        application.registerActivityLifecycleCallbacks(this);
    }

    public void add(PlayerController player) {
        players.add(player);
    }

    public void remove(PlayerController player) {
        players.remove(player);
    }

    /**
     * Copies the matches under the lock so that player callbacks run outside it. A player can then
     * add or remove entries without blocking or breaking the iteration.
     */
    private List<PlayerController> shownIn(Activity activity) {
        List<PlayerController> shown = new ArrayList<>();
        synchronized (players) {
            for (PlayerController player : players) {
                // Compares by identity, so a player whose context is a wrapper around the activity
                // is never matched.
                if (player.context == activity) {
                    shown.add(player);
                }
            }
        }
        return shown;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (PlayerController player : shownIn(activity)) {
            player.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (PlayerController player : shownIn(activity)) {
            player.onPause();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
