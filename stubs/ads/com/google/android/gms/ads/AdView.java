/*
 * Stand-in for AdMob's AdView (not served by the registries here): a plain View usable in
 * layouts. No ad is ever served; every load is logged as failed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "Banner ad failed to load: no ad service");
    }
}
