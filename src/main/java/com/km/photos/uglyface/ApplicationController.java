/*
 * Keeps one analytics Tracker for the whole app process; the getter is synchronized so two threads
 * calling it first can't each make one.
 */
package com.km.photos.uglyface;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

public class ApplicationController extends Application {
    private Tracker mTracker;

    /**
     * The application's one Tracker, made on first use.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null)
            mTracker = new Tracker();
        return mTracker;
    }
}
