/*
 * Sent on AdDisplay.displayEventStream to say whether showing worked.
 */
package com.heyzap.common.lifecycle;

public enum DisplayResult {
    SUCCESS, FAILURE
}
