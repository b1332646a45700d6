// Stand-in for the Google Mobile Ads banner view (play-services-ads), which is not served here and
// whose ad service is not rebuilt: a plain view that takes the request and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String TAG = "AdView";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "Ad requested");
    }
}
