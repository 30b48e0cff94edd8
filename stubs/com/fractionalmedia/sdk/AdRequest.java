// Stand-in for the Fractional Media ad SDK's loaded ad (see AdZone): Show opens InterstitialActivity.
package com.fractionalmedia.sdk;

import android.app.Activity;
import android.content.Intent;

public class AdRequest {
    static AdRequest showing;

    final AdRequestListener listener;
    private final Activity activity;
    private boolean shown;

    AdRequest(Activity activity, AdRequestListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean isReadyToShow() {
        return !shown;
    }

    public void Show() {
        shown = true;
        showing = this;
        activity.startActivity(new Intent(activity, InterstitialActivity.class));
    }
}
