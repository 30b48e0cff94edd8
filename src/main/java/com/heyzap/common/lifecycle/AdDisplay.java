/*
 * Holds what one ad show reports through. Two event streams carry display results and clicks.
 * Three futures complete on close, on the impression and on the incentive decision. The refetch
 * delay is set by the adapter.
 */
package com.heyzap.common.lifecycle;

import com.heyzap.common.concurrency.SettableFuture;

public class AdDisplay {
    public final EventStream<DisplayResult> displayEventStream = new EventStream<DisplayResult>();
    public final EventStream<Boolean> clickEventStream = new EventStream<Boolean>();
    public final SettableFuture<Boolean> closeListener = SettableFuture.create();
    public final SettableFuture<Boolean> impressionRegisteredListener = SettableFuture.create();
    public final SettableFuture<Boolean> incentiveListener = SettableFuture.create();
    /**
     * Stays 0 until setRefetchDelay is called.
     */
    private int refetchDelay;

    public AdDisplay(boolean isBanner) {
    }

    public int getRefetchDelay() {
        return refetchDelay;
    }

    public void setRefetchDelay(int refetchDelay) {
        this.refetchDelay = refetchDelay;
    }
}
