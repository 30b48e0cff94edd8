// Stand-in for the ad SDK's rewarded ad callbacks (see AdZone).
package com.fractionalmedia.sdk;

public interface RewardedAdRequestListener extends AdRequestListener {
    void shouldRewardUser();
}
