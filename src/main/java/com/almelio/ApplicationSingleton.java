/*
 * Process-wide holder that Android creates as the Application. onCreate stores the instance in a
 * static field, and getInstance returns that field, so getInstance yields null until onCreate has
 * run. The Volley queue and each analytics tracker are created on first request and reused for the
 * rest of the process.
 */
package com.almelio;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application: keeps the shared Volley queue and the analytics trackers.
 */
public class ApplicationSingleton extends Application {

    public static final String TAG = ApplicationSingleton.class.getSimpleName();
    private static ApplicationSingleton instance;
    private RequestQueue requestQueue;

    public enum TrackerName {
        APP_TRACKER
    }

    HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized ApplicationSingleton getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on first use with the application context, so the queue holds no activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so every request carries a non-empty tag; the
        // one-argument overload below always uses TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Each tracker name gets one tracker, built once from the app_tracker XML config and
            // then served from the map.
            trackers.put(trackerId, analytics.newTracker(R.xml.app_tracker));
        }
        return trackers.get(trackerId);
    }
}
