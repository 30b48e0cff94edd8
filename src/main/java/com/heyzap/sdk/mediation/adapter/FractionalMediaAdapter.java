/*
 * Connects the Fractional Media SDK to the mediation framework for interstitial and incentivized
 * ads. onInit requires an Activity, API 21 or higher and at least one zone ID, and drops the ad
 * unit whose ID is missing. onStart then starts the SDK on the UI thread, and the initialization
 * listener completes adapterStarted. Each fetch asks the SDK for an ad on the UI thread and passes
 * a new listener the future it must complete. That listener owns an AdDisplay, hands it to the
 * cached ad on load, then drives it with click, show, reward and dismiss events, so one listener
 * serves one ad from fetch to close.
 */
package com.heyzap.sdk.mediation.adapter;

import android.Manifest;
import android.os.Build;

import com.fractionalmedia.sdk.AdRequest;
import com.fractionalmedia.sdk.AdRequestListener;
import com.fractionalmedia.sdk.AdZone;
import com.fractionalmedia.sdk.AdZoneError;
import com.fractionalmedia.sdk.InitializationListener;
import com.fractionalmedia.sdk.RewardedAdRequestListener;
import com.heyzap.common.concurrency.SettableFuture;
import com.heyzap.common.lifecycle.AdDisplay;
import com.heyzap.common.lifecycle.DisplayOptions;
import com.heyzap.common.lifecycle.DisplayResult;
import com.heyzap.common.lifecycle.FetchFailure;
import com.heyzap.common.lifecycle.FetchOptions;
import com.heyzap.common.lifecycle.FetchResult;
import com.heyzap.internal.Constants;
import com.heyzap.internal.Utils;
import com.heyzap.mediation.MediationResult;
import com.heyzap.mediation.abstr.FetchBackedNetworkAdapter;
import com.heyzap.mediation.request.MediationRequest;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import static com.heyzap.internal.Constants.AdUnit.INCENTIVIZED;
import static com.heyzap.internal.Constants.AdUnit.INTERSTITIAL;

public class FractionalMediaAdapter extends FetchBackedNetworkAdapter {

    /**
     * Starts with both units; onInit removes each unit that has no zone ID, and
     * getConfiguredAdUnitCapabilities returns this same set, so callers see the trimmed set after
     * onInit.
     */
    private final EnumSet<Constants.AdUnit> enabledAdUnits = EnumSet.of(INTERSTITIAL, INCENTIVIZED);

    private String interstitialZoneId;
    private String incentivizedZoneId;

    @Override
    public Boolean isOnBoard() {
        return Utils.classExists("com.fractionalmedia.sdk.AdZone");
    }

    @Override
    public String getMarketingName() {
        return "Fractional Media";
    }

    @Override
    public String getMarketingVersion() {
        return AdZone.getVersion();
    }

    @Override
    public String getCanonicalName() {
        return "fractional_media";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public EnumSet<Constants.AdUnit> getAllAdUnitCapabilities() {
        return EnumSet.of(INTERSTITIAL, INCENTIVIZED);
    }

    @Override
    public EnumSet<Constants.AdUnit> getConfiguredAdUnitCapabilities() {
        return enabledAdUnits;
    }

    @Override
    public EnumSet<Constants.AdUnit> getAdUnitsForCreativeType(Constants.CreativeType creativeType) {
        // STATIC maps to INTERSTITIAL and INCENTIVIZED to INCENTIVIZED; any other creative type
        // falls through to an empty set.
        switch (creativeType){
            case STATIC:
                return EnumSet.of(INTERSTITIAL);
            case INCENTIVIZED:
                return EnumSet.of(INCENTIVIZED);
        }
        return EnumSet.noneOf(Constants.AdUnit.class);
    }

    @Override
    public void onInit() throws ConfigurationError {
        // onStart and fetch both call getActivity() and use the result directly, so a missing
        // Activity is rejected here before they can run.
        if (getContextRef().getActivity() == null) {
            throw new ConfigurationError("Context is not an Activity. Please pass an Activity to HeyzapAds.start to enable Fractional Media.");
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            throw new ConfigurationError("Fractional Media requires Android 5.0 (API 21) or higher.");
        }

        interstitialZoneId = getConfiguration().getValue("interstitial_ad_unit_id");
        incentivizedZoneId = getConfiguration().getValue("incentivized_ad_unit_id");

        // Fails only when both IDs are missing; with only an interstitial ID, the next lines
        // remove INCENTIVIZED and the adapter continues with INTERSTITIAL alone.
        if((interstitialZoneId == null) && (incentivizedZoneId == null)){
            throw new ConfigurationError("No Zone ID for Fractional Media");
        }

        if(interstitialZoneId == null) enabledAdUnits.remove(INTERSTITIAL);
        if(incentivizedZoneId == null) enabledAdUnits.remove(INCENTIVIZED);
    }

    @Override
    protected boolean isAdapterStartAsync() {
        // The start result comes later through adapterStarted, which
        // FractionalMediaInitializationListener completes with success or an exception.
        return true;
    }

    @Override
    protected void onStart() {
        // The SDK is started with the Application of the current Activity and an empty options
        // map.
        uiThreadExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                AdZone.Start(getContextRef().getActivity().getApplication(), new FractionalMediaInitializationListener(), new HashMap<String, Object>());
            }
        });
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.INTERNET);
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList("com.fractionalmedia.sdk.InterstitialActivity");
    }

    /**
     * Maps SDK errors to failure reasons: E_30401 to NO_FILL, E_30400 to BAD_CREDENTIALS, E_30600
     * to NETWORK_ERROR, and every other error to UNKNOWN, keeping the error's text as the message.
     */
    private FetchFailure getFetchFailure(AdZoneError adZoneError){
        if(adZoneError.equals(AdZoneError.E_30401)){
            return new FetchFailure(Constants.FetchFailureReason.NO_FILL, adZoneError.toString());
        }else if(adZoneError.equals(AdZoneError.E_30400)){
            return new FetchFailure(Constants.FetchFailureReason.BAD_CREDENTIALS, adZoneError.toString());
        }else if(adZoneError.equals(AdZoneError.E_30600)){
            return new FetchFailure(Constants.FetchFailureReason.NETWORK_ERROR, adZoneError.toString());
        }else{
            return new FetchFailure(Constants.FetchFailureReason.UNKNOWN, adZoneError.toString());
        }
    }

    @Override
    protected SettableFuture<DisplayableFetchResult> fetch(FetchOptions fetchOptions) {
        // Returned at once and completed later, either by a listener in OnLoaded or OnFailed, or
        // directly by the default branch below.
        final SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();
        uiThreadExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                switch(fetchOptions.getCreativeType()){
                    case STATIC: {
                        // A fresh listener per fetch gives each ad its own AdDisplay and its own
                        // future, so events from one ad never complete another ad's fetch.
                        AdZone.Interstitial(getContextRef().getActivity(), interstitialZoneId, new InterstitialAdRequestListener(fetchFuture));
                        break;
                    }
                    case INCENTIVIZED: {
                        AdZone.Rewarded(getContextRef().getActivity(), incentivizedZoneId, new IncentivizedAdRequestListener(fetchFuture));
                        break;
                    }
                    default:
                        // Any other creative type completes the future at once with
                        // CONFIGURATION_ERROR and never calls the SDK.
                        fetchFuture.set(new DisplayableFetchResult(new FetchFailure(Constants.FetchFailureReason.CONFIGURATION_ERROR, "Unsupported Creative Type")));
                }
            }
        });
        return fetchFuture;
    }

    private class FractionalMediaInitializationListener implements InitializationListener {
        @Override
        public void onSuccess() {
            // Success completes adapterStarted with SUCCESS; onFailure completes it with an
            // exception that carries the error text instead.
            onCallbackEvent("initialized");
            adapterStarted.set(FetchResult.SUCCESS);
        }

        @Override
        public void onFailure(AdZoneError adZoneError) {
            adapterStarted.setException(new Exception(adZoneError.toString()));
        }
    }

    private class InterstitialAdRequestListener implements AdRequestListener {
        /**
         * Created per listener and passed to the cached ad in OnLoaded, so the events sent below
         * reach whoever holds the AdDisplay that show returns.
         */
        private final AdDisplay adDisplay;
        private final SettableFuture<DisplayableFetchResult> fetchResultFuture;

        private InterstitialAdRequestListener(SettableFuture<DisplayableFetchResult> fetchResultFuture){
            this.adDisplay = new AdDisplay(false);
            this.fetchResultFuture = fetchResultFuture;
            // The interstitial listener uses a refetch delay of 60, and the incentivized listener
            // uses 90.
            adDisplay.setRefetchDelay(60);
        }

        @Override
        public void OnLoaded(AdRequest adRequest) {
            onCallbackEvent("available");
            // A loaded ad completes the fetch with a cached ad that wraps this request and this
            // listener's AdDisplay.
            fetchResultFuture.set(new DisplayableFetchResult(new FractionalMediaCachedAd(adRequest, adDisplay)));
        }

        @Override
        public void OnFailed(AdRequest adRequest, AdZoneError adZoneError) {
            fetchResultFuture.set(new DisplayableFetchResult(getFetchFailure(adZoneError)));
        }

        @Override
        public void OnClicked(AdRequest adRequest) {
            onCallbackEvent("click");
            adDisplay.clickEventStream.sendEvent(true);
        }

        @Override
        public void OnExpanded(AdRequest adRequest) {
            onCallbackEvent("show");
            adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void OnCollapsed(AdRequest adRequest) {
            onCallbackEvent("dismiss");
            // Close and impression are both set at dismissal, so the impression is counted when
            // the ad closes, not when it expands.
            adDisplay.closeListener.set(true);
            adDisplay.impressionRegisteredListener.set(true);
        }
    }

    private class IncentivizedAdRequestListener implements RewardedAdRequestListener {
        private final AdDisplay adDisplay;
        private final SettableFuture<DisplayableFetchResult> fetchResultFuture;

        /**
         * Set by the SDK's shouldRewardUser callback while the ad runs, then read and cleared in
         * OnCollapsed.
         */
        private boolean shouldRewardUser = false;

        private IncentivizedAdRequestListener(SettableFuture<DisplayableFetchResult> fetchResultFuture){
            this.adDisplay = new AdDisplay(false);
            this.fetchResultFuture = fetchResultFuture;
            adDisplay.setRefetchDelay(90);
        }

        @Override
        public void shouldRewardUser() {
            this.shouldRewardUser = true;
        }

        @Override
        public void OnLoaded(AdRequest adRequest) {
            onCallbackEvent("available");
            fetchResultFuture.set(new DisplayableFetchResult(new FractionalMediaCachedAd(adRequest, adDisplay)));
        }

        @Override
        public void OnFailed(AdRequest adRequest, AdZoneError adZoneError) {
            fetchResultFuture.set(new DisplayableFetchResult(getFetchFailure(adZoneError)));
        }

        @Override
        public void OnClicked(AdRequest adRequest) {
            onCallbackEvent("click");
            adDisplay.clickEventStream.sendEvent(true);
        }

        @Override
        public void OnExpanded(AdRequest adRequest) {
            onCallbackEvent("show");
            adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void OnCollapsed(AdRequest adRequest) {
            // The reward outcome is reported before the dismiss event; for example, if
            // shouldRewardUser never fired, the event is incentivized_result_incomplete and
            // incentiveListener receives false.
            onCallbackEvent((this.shouldRewardUser) ? "incentivized_result_complete" : "incentivized_result_incomplete");
            adDisplay.incentiveListener.set(this.shouldRewardUser);
            // The flag is cleared so that a later collapse on this listener does not reuse an old
            // reward.
            this.shouldRewardUser = false;

            onCallbackEvent("dismiss");
            adDisplay.closeListener.set(true);
            adDisplay.impressionRegisteredListener.set(true);
        }
    }

    private class FractionalMediaCachedAd implements CachedAd {
        private final AdRequest ad;
        private final AdDisplay adDisplay;

        FractionalMediaCachedAd(AdRequest ad, AdDisplay adDisplay){
            this.ad = ad;
            this.adDisplay = adDisplay;
        }

        /**
         * Left empty, so this adapter forwards no expiry events.
         */
        @Override
        public void setExpiryListener(ExpiryListener expiryListener) {
        }

        @Override
        public AdDisplay show(MediationRequest request, MediationResult result, DisplayOptions options) {
            uiThreadExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    // If the ad is not ready, nothing is shown and FAILURE is sent on the
                    // returned AdDisplay.
                    if(ad.isReadyToShow()){
                        ad.Show();
                    } else {
                        adDisplay.displayEventStream.sendEvent(DisplayResult.FAILURE);
                    }
                }
            });
            return adDisplay;
        }
    }
}
