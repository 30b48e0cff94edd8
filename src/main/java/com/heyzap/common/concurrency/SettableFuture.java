/*
 * A CompletableFuture with set and setException names. Only the first completion counts: later
 * calls return false and leave the value unchanged.
 */
package com.heyzap.common.concurrency;

import java.util.concurrent.CompletableFuture;

public class SettableFuture<V> extends CompletableFuture<V> {

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<V>();
    }

    public boolean set(V value) {
        return complete(value);
    }

    public boolean setException(Throwable throwable) {
        return completeExceptionally(throwable);
    }
}
