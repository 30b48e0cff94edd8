// Stand-in for the ad SDK's start callback (see AdZone).
package com.fractionalmedia.sdk;

public interface InitializationListener {
    void onSuccess();

    void onFailure(AdZoneError adZoneError);
}
