package com.bririvo.kits;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the opened activities, so the app can close them all and end.
 */
public class ExitApplication {
    private static ExitApplication instance;
    /**
     * Entries are only removed by exit(), which finishes and clears them all.
     */
    private List<Activity> activityList = new ArrayList<Activity>();

    private ExitApplication() {
    }

    /**
     * Synchronized only around making the instance; the list itself has no locking.
     */
    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public List<Activity> getActivityList() {
        return activityList;
    }

    /** Finishes every registered activity, then ends the process. */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
        // The process ends right after the finish requests are made.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
