/*
 * Holds helpers shared with the test through static imports, plus a walkthrough. run prints the
 * adapter's identity and inits it with zone IDs from system properties. It then starts the
 * adapter, fetches each creative type whose ad units are configured, shows the ad and prints the
 * outcomes. All waiting is done by idling Robolectric's main Looper, where the adapter posts its
 * work.
 */
package com.heyzap.sdk.mediation.adapter;

import static com.heyzap.internal.Constants.CreativeType.INCENTIVIZED;
import static com.heyzap.internal.Constants.CreativeType.STATIC;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.fractionalmedia.sdk.InterstitialActivity;
import com.heyzap.common.lifecycle.*;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.mediation.MediationResult;
import com.heyzap.mediation.abstr.FetchBackedNetworkAdapter.*;
import com.heyzap.mediation.request.MediationRequest;

import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start (see README). */
@RunWith(RobolectricTestRunner.class)
public class FractionalMediaExample {

    static <T> T idleFor(int seconds, Future<T> future) throws Exception {
        // Advances the main Looper's clock by the given seconds and runs every task that comes
        // due. Passing 0 runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
        // Returns null instead of blocking, so a pending future reads as null to the caller.
        return future.isDone() ? future.get() : null;
    }

    static void init(FractionalMediaAdapter adapter, Context context, String interstitialZoneId, String incentivizedZoneId)
            throws ConfigurationError {
        Configuration configuration = new Configuration();
        // Null zone IDs are stored as null values, so the adapter reads them back as null.
        configuration.put("interstitial_ad_unit_id", interstitialZoneId);
        configuration.put("incentivized_ad_unit_id", incentivizedZoneId);
        adapter.init(context, configuration);
    }

    /** Shows the ad, taps it, keeps it on screen for the given time and closes it. */
    static AdDisplay show(Activity activity, CachedAd cachedAd, int secondsOnScreen, Consumer<Object> listener) throws Exception {
        // The listeners are attached only after show returns. Events sent synchronously inside
        // show never reach them, since EventStream does not replay.
        AdDisplay display = cachedAd.show(new MediationRequest(), new MediationResult(), new DisplayOptions());
        display.displayEventStream.addListener(listener::accept);
        display.clickEventStream.addListener(listener::accept);
        // Runs the posted show work, which starts InterstitialActivity. The close future serves
        // only as an argument, and its value is ignored here.
        idleFor(0, display.closeListener);
        // Builds the ad activity from the Intent that Robolectric recorded. setup() runs onCreate,
        // which reports the expansion.
        var ad = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shadowOf(ad.get()).getContentView().performClick();
        // For rewarded ads, the reward posted at REWARD_SECONDS fires only if secondsOnScreen is
        // at least that long.
        idleFor(secondsOnScreen, display.closeListener);
        // onDestroy cancels any pending reward, then reports the collapse that closes the display.
        ad.destroy();
        return display;
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FractionalMediaAdapter adapter = new FractionalMediaAdapter();
        adapter.callbackEventStream.addListener(event -> System.out.println("event: " + event));
        System.out.println(adapter.getMarketingName() + " " + adapter.getMarketingVersion() + " (" + adapter.getCanonicalName()
                + "), on board: " + adapter.isOnBoard() + ", consumes back: " + adapter.onBackPressed() + ", ad units: "
                + adapter.getAllAdUnitCapabilities() + ", needs: " + adapter.getPermissions() + " " + adapter.getActivities());
        try {
            // An unset property is null. With both zone IDs null, init refuses, and the
            // walkthrough prints the reason and stops.
            init(adapter, activity, System.getProperty("interstitial_ad_unit_id"), System.getProperty("incentivized_ad_unit_id"));
        } catch (ConfigurationError e) {
            System.out.println("init refused: " + e.getMessage());
            return;
        }
        System.out.println("started: " + idleFor(0, adapter.start()) + ", configured: " + adapter.getConfiguredAdUnitCapabilities());
        for (CreativeType creativeType : Arrays.asList(STATIC, INCENTIVIZED)) {
            // Skips a creative type whose ad units are not all configured. With only an
            // incentivized zone, STATIC is skipped because INTERSTITIAL is missing.
            if (!adapter.getConfiguredAdUnitCapabilities().containsAll(adapter.getAdUnitsForCreativeType(creativeType))) {
                continue;
            }
            // Idling 0 seconds runs only tasks already due. A fetch still pending returns null
            // here.
            DisplayableFetchResult fetched = idleFor(0, adapter.fetchAd(new FetchOptions(creativeType)));
            if (fetched.fetchFailure != null) {
                System.out.println(creativeType + " fetch failed: " + fetched.fetchFailure.reason + ", " + fetched.fetchFailure.message);
            } else {
                // Rewarded ads are held for the full REWARD_SECONDS so the reward fires;
                // interstitials are closed at once.
                AdDisplay display = show(activity, fetched.cachedAd, creativeType == INCENTIVIZED ? InterstitialActivity.REWARD_SECONDS : 0,
                        event -> System.out.println("display or click: " + event));
                // getNow(null) prints null instead of blocking when the incentive future is not
                // complete.
                System.out.println("closed: " + display.closeListener.get() + ", impression: " + display.impressionRegisteredListener.get()
                        + ", incentive: " + display.incentiveListener.getNow(null) + ", refetch delay: " + display.getRefetchDelay());
            }
        }
    }
}
