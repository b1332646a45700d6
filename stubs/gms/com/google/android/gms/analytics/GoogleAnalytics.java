// Stand-in for Google Analytics (play-services-analytics), whose -impl part is not served here and
// whose service is not rebuilt: it makes the trackers, which log their hits instead of sending them.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics mInstance;

    public static GoogleAnalytics getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GoogleAnalytics();
        }
        return mInstance;
    }

    public void setLocalDispatchPeriod(int seconds) { }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
