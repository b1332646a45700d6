// Stand-in for the Google Analytics tracker (play-services-analytics), which is not served here:
// each hit it is sent is logged under the tag "Tracker", so a run can see it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String TAG = "Tracker";
    private String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) { }

    public void enableAutoActivityTracking(boolean enable) { }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i(TAG, mTrackingId + " " + mScreenName + " hit " + params);
    }
}
