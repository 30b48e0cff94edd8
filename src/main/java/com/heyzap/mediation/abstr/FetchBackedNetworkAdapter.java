/*
 * Base class through which mediation drives one network. The host calls init, which stores the
 * context and configuration and then runs the subclass's onInit. Then it calls start, which runs
 * onStart and returns adapterStarted. Each fetchAd then yields a future DisplayableFetchResult
 * whose CachedAd, when shown, returns an AdDisplay. Subclasses report progress as strings through
 * onCallbackEvent to callbackEventStream listeners. getContextRef and getConfiguration stay null
 * until init has run.
 */
package com.heyzap.mediation.abstr;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.lifecycle.AdDisplay;
import com.heyzap.common.lifecycle.DisplayOptions;
import com.heyzap.common.lifecycle.EventStream;
import com.heyzap.common.lifecycle.FetchFailure;
import com.heyzap.common.lifecycle.FetchOptions;
import com.heyzap.common.lifecycle.FetchResult;
import com.heyzap.internal.Constants;
import com.heyzap.mediation.MediationResult;
import com.heyzap.mediation.request.MediationRequest;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** An ad network's adapter, as the mediation layer drives it through init, start, fetch and show. */
public abstract class FetchBackedNetworkAdapter {

    /** Runs each task on the main Looper; it starts no thread. */
    protected final ExecutorService uiThreadExecutorService =
            new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
        // Bound to the main Looper when the adapter is constructed, so construction needs the
        // Android main Looper to exist.
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Tasks are posted, not run in place, so a task submitted from the main thread runs
            // only after the current message. submit() routes through execute, so its future is
            // done only once the Looper has run the task; tests must idle the Looper first.
            mainHandler.post(command);
        }
    };

    /**
     * Shared by start() and an async subclass, which must complete it itself. A second start()
     * runs onStart again, but set on a completed future returns false, so the first result stays.
     */
    protected final SettableFuture<FetchResult> adapterStarted = SettableFuture.create();

    /** The adapter's callback events, for the host. */
    public final EventStream<String> callbackEventStream = new EventStream<String>();

    private ContextReference contextRef;
    private Configuration configuration;

    public abstract Boolean isOnBoard();
    public abstract String getMarketingName();
    public abstract String getMarketingVersion();
    public abstract String getCanonicalName();
    public abstract boolean onBackPressed();
    public abstract EnumSet<Constants.AdUnit> getAllAdUnitCapabilities();
    public abstract EnumSet<Constants.AdUnit> getConfiguredAdUnitCapabilities();
    public abstract EnumSet<Constants.AdUnit> getAdUnitsForCreativeType(Constants.CreativeType creativeType);
    public abstract List<String> getPermissions();
    public abstract List<String> getActivities();
    public abstract void onInit() throws ConfigurationError;
    protected abstract boolean isAdapterStartAsync();
    protected abstract void onStart();
    protected abstract SettableFuture<DisplayableFetchResult> fetch(FetchOptions fetchOptions);

    public void init(Context context, Configuration configuration) throws ConfigurationError {
        // The lambda keeps the context and checks it on every call. A non-Activity context such as
        // an Application always yields null.
        this.contextRef = () -> (context instanceof Activity) ? (Activity) context : null;
        this.configuration = configuration;
        // The fields are assigned first so that onInit can read them. If onInit throws
        // ConfigurationError, the new context and configuration stay stored.
        onInit();
    }

    public SettableFuture<FetchResult> start() {
        onStart();
        // A synchronous adapter is complete at once. An async one that never calls set or
        // setException leaves the returned future pending forever.
        if (!isAdapterStartAsync()) {
            adapterStarted.set(FetchResult.SUCCESS);
        }
        return adapterStarted;
    }

    public SettableFuture<DisplayableFetchResult> fetchAd(FetchOptions fetchOptions) {
        return fetch(fetchOptions);
    }

    public ContextReference getContextRef() {
        return contextRef;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    protected void onCallbackEvent(String event) {
        // Every listener runs before this returns, on the calling thread.
        callbackEventStream.sendEvent(event);
    }

    public interface ContextReference {
        /** The Activity the adapter was given, or null when the context is none. */
        Activity getActivity();
    }

    public static class Configuration extends HashMap<String, String> {
        /**
         * Returns null both for an absent key and for a key stored with a null value, as the
         * tests' init does for an unset zone ID.
         */
        public String getValue(String key) {
            return get(key);
        }
    }

    public static class ConfigurationError extends Exception {
        public ConfigurationError(String message) {
            super(message);
        }
    }

    public interface ExpiryListener {
    }

    public interface CachedAd {
        void setExpiryListener(ExpiryListener expiryListener);

        AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions options);
    }

    /**
     * Each constructor sets one field and nulls the other, so callers test fetchFailure != null to
     * tell failure from success. Passing null to either constructor leaves both fields null.
     */
    public static class DisplayableFetchResult {
        public final CachedAd cachedAd;
        public final FetchFailure fetchFailure;

        public DisplayableFetchResult(CachedAd cachedAd) {
            this.cachedAd = cachedAd;
            this.fetchFailure = null;
        }

        public DisplayableFetchResult(FetchFailure fetchFailure) {
            this.cachedAd = null;
            this.fetchFailure = fetchFailure;
        }
    }
}
