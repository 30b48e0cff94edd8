/*
 * Carries the creative type of one fetch request; it is set once at construction and never
 * changes.
 */
package com.heyzap.common.lifecycle;

import com.heyzap.internal.Constants;

public class FetchOptions {
    private final Constants.CreativeType creativeType;

    public FetchOptions(Constants.CreativeType creativeType) {
        this.creativeType = creativeType;
    }

    public Constants.CreativeType getCreativeType() {
        return creativeType;
    }
}
