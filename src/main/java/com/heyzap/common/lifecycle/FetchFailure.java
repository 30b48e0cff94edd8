/*
 * An immutable pair of a failure reason and a message, carried by a failed DisplayableFetchResult.
 */
package com.heyzap.common.lifecycle;

import com.heyzap.internal.Constants;

public class FetchFailure {
    public final Constants.FetchFailureReason reason;
    public final String message;

    public FetchFailure(Constants.FetchFailureReason reason, String message) {
        this.reason = reason;
        this.message = message;
    }
}
