/*
 * Carries no data; CachedAd.show takes it as its options argument.
 */
package com.heyzap.common.lifecycle;

public class DisplayOptions {
}
