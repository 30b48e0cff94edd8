// Stand-in for the ad SDK's errors (see AdZone).
package com.fractionalmedia.sdk;

public enum AdZoneError {
    E_30400, E_30401, E_30500, E_30600
}
