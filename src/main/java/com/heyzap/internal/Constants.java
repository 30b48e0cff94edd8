/*
 * Groups the enums shared by adapters: ad units, creative types and fetch failure reasons.
 */
package com.heyzap.internal;

public class Constants {
    public enum AdUnit { INTERSTITIAL, INCENTIVIZED }

    public enum CreativeType { STATIC, INCENTIVIZED, VIDEO }

    public enum FetchFailureReason { NO_FILL, BAD_CREDENTIALS, NETWORK_ERROR, CONFIGURATION_ERROR, UNKNOWN }
}
