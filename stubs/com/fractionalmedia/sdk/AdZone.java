// Stand-in for the Fractional Media ad SDK, whose ad service can't be had here: it serves no real
// ads. A zone ID that is the name of an AdZoneError fails with that error; any other zone loads.
package com.fractionalmedia.sdk;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

public class AdZone {

    public static String getVersion() {
        return "1.0-stand-in";
    }

    public static void Start(Application application, InitializationListener listener, Map<String, Object> configurations) {
        listener.onSuccess();
    }

    public static void Rewarded(Activity activity, String zoneId, RewardedAdRequestListener listener) {
        Interstitial(activity, zoneId, listener);
    }

    public static void Interstitial(Activity activity, String zoneId, AdRequestListener listener) {
        AdRequest adRequest = new AdRequest(activity, listener);
        for (AdZoneError error : AdZoneError.values()) {
            if (error.name().equals(zoneId)) {
                listener.OnFailed(adRequest, error);
                return;
            }
        }
        listener.OnLoaded(adRequest);
    }
}
