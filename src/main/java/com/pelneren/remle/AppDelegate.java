package com.pelneren.remle;

import android.app.Application;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells RemleActivity whether the app was left in background. The timer started in onPause sets
 * wasInBackground once MAX_ACTIVITY_TRANSITION_TIME_MS have passed without an onResume.
 */
public class AppDelegate extends Application {

    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    public boolean wasInBackground;

    private Timer activityTransitionTimer;
    private TimerTask activityTransitionTimerTask;

    public void startActivityTransitionTimer() {
        activityTransitionTimer = new Timer();
        activityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                wasInBackground = true;
            }
        };

        activityTransitionTimer.schedule(activityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public void stopActivityTransitionTimer() {
        if (activityTransitionTimerTask != null) {
            activityTransitionTimerTask.cancel();
        }

        if (activityTransitionTimer != null) {
            activityTransitionTimer.cancel();
        }

        wasInBackground = false;
    }
}
