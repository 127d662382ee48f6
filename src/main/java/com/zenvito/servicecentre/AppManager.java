package com.zenvito.servicecentre;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities, so that exit() can close them all. AppContext registers it for
 * every activity's creation and destruction; putActivity adds one by hand.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {
    /**
     * One list for the whole process, shared by the lifecycle callbacks and every screen.
     */
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void putActivity(Activity activity) {
        // Both the creation callback and a manual putActivity can add the same activity, so it is
        // kept only once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Finishes every tracked activity that is still open. */
    public synchronized void exit() {
        // Iterates over a copy, so removals made while finishing cannot break the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        putActivity(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
