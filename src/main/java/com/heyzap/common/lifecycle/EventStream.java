/*
 * Delivers each event synchronously on the sender's thread, to listeners in the order they were
 * added. A listener added twice runs twice, and earlier events are not replayed to later
 * listeners.
 */
package com.heyzap.common.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Hands each event to every listener that the host has added. */
public class EventStream<T> {
    private final List<Consumer<T>> listeners = new ArrayList<Consumer<T>>();

    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    public void sendEvent(T event) {
        for (Consumer<T> listener : listeners) {
            listener.accept(event);
        }
    }
}
