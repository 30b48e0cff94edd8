/*
 * Checks FractionalMediaAdapter end to end, using the FractionalMediaExample helpers (init,
 * idleFor, show) on a Robolectric activity. JUnit makes a new instance for each test method, so
 * every test gets a fresh adapter and an empty events list. Because adapter work is posted to the
 * main Looper, every wait is done by idling that Looper. The events list records callback strings
 * and display and click values in one shared order.
 */
package com.heyzap.sdk.mediation.adapter;

import static com.heyzap.internal.Constants.AdUnit.INCENTIVIZED;
import static com.heyzap.internal.Constants.AdUnit.INTERSTITIAL;
import static com.heyzap.internal.Constants.CreativeType.*;
import static com.heyzap.internal.Constants.FetchFailureReason.*;
import static com.heyzap.sdk.mediation.adapter.FractionalMediaExample.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.fractionalmedia.sdk.AdZone;
import com.fractionalmedia.sdk.InterstitialActivity;
import com.heyzap.common.lifecycle.*;
import com.heyzap.internal.Constants.CreativeType;
import com.heyzap.mediation.abstr.FetchBackedNetworkAdapter.*;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FractionalMediaAdapterTest {
    /**
     * setup() drives the Activity through creation to resumed; init needs an Activity context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> events = new ArrayList<>();
    private final FractionalMediaAdapter adapter = new FractionalMediaAdapter();

    {
        // Runs after the field initializers above it, so adapter already exists. Every callback
        // string lands in events.
        adapter.callbackEventStream.addListener(events::add);
    }

    /**
     * Uses one zone ID for both ad units and idles 0 seconds, which runs only tasks already due.
     * The result is null if the fetch is still pending.
     */
    private DisplayableFetchResult fetch(CreativeType creativeType, String zoneId) throws Exception {
        init(adapter, activity, zoneId, zoneId);
        return idleFor(0, adapter.fetchAd(new FetchOptions(creativeType)));
    }

    private AdDisplay showAndClose(CreativeType creativeType, int secondsOnScreen) throws Exception {
        AdDisplay display = show(activity, fetch(creativeType, "zone").cachedAd, secondsOnScreen, events::add);
        // get() blocks unless the future is done. Since show already idled, an incomplete close or
        // impression would hang the test here.
        assertTrue(display.closeListener.get() && display.impressionRegisteredListener.get());
        return display;
    }

    @Test
    public void identity() {
        assertTrue(adapter.isOnBoard() && !adapter.onBackPressed());
        // Expects the name, the version that AdZone.getVersion reports and the canonical name
        // "fractional_media", joined by spaces.
        assertEquals("Fractional Media " + AdZone.getVersion() + " fractional_media",
                adapter.getMarketingName() + " " + adapter.getMarketingVersion() + " " + adapter.getCanonicalName());
    }

    @Test
    public void capabilities() throws Exception {
        assertEquals(EnumSet.of(INTERSTITIAL, INCENTIVIZED), adapter.getAllAdUnitCapabilities());
        assertEquals(EnumSet.of(INTERSTITIAL), adapter.getAdUnitsForCreativeType(STATIC));
        assertEquals(EnumSet.of(INCENTIVIZED), adapter.getAdUnitsForCreativeType(CreativeType.INCENTIVIZED));
        assertTrue(adapter.getAdUnitsForCreativeType(VIDEO).isEmpty());
        // A null interstitial zone with an incentivized zone still inits. The configured units
        // then drop INTERSTITIAL.
        init(adapter, activity, null, "zone");
        assertEquals(EnumSet.of(INCENTIVIZED), adapter.getConfiguredAdUnitCapabilities());
    }

    @Test
    public void requirements() {
        assertEquals(asList("android.permission.INTERNET"), adapter.getPermissions());
        assertEquals(asList(InterstitialActivity.class.getName()), adapter.getActivities());
    }

    @Test
    public void initTakesZoneIdsAndRefusesWhatCannotRun() throws Exception {
        init(adapter, activity, "zone", "zone");
        assertEquals(adapter.getAllAdUnitCapabilities(), adapter.getConfiguredAdUnitCapabilities());
        // assertRefused always passes a null incentivized zone. The Application context is refused
        // even though a zone is given.
        assertRefused(activity.getApplication(), "zone", "Context is not an Activity");
        assertRefused(activity, null, "No Zone ID");
        // SDK_INT is lowered only after the other refusals, so they run at the default level. 19
        // is below API 21, which is Android 5.0.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        assertRefused(activity, "zone", "requires Android 5.0");
    }

    private void assertRefused(Context context, String zoneId, String message) {
        // assertThrows returns the thrown exception, so its message can be matched by substring.
        assertTrue(assertThrows(ConfigurationError.class, () -> init(adapter, context, zoneId, null)).getMessage().contains(message));
    }

    @Test
    public void startCompletesOnceOnTheUiThread() throws Exception {
        init(adapter, activity, "zone", null);
        // idleFor returns null if start has not completed, so SUCCESS proves it completed while
        // the Looper was idled. The single "initialized" shows the callback fired once.
        assertEquals(FetchResult.SUCCESS, idleFor(0, adapter.start()));
        assertEquals(asList("initialized"), events);
    }

    @Test
    public void fetchInterstitialLoadsOrFailsWithTheSdkErrorsReason() throws Exception {
        assertNotNull(fetch(STATIC, "zone").cachedAd);
        assertEquals(asList("available"), events);
        // AdZone.Interstitial fails any zone ID that names an AdZoneError. Here E_30401 must map
        // to NO_FILL, with the error's name as the message.
        FetchFailure noFill = fetch(STATIC, "E_30401").fetchFailure;
        assertEquals(NO_FILL + " E_30401", noFill.reason + " " + noFill.message);
        assertEquals(BAD_CREDENTIALS, fetch(STATIC, "E_30400").fetchFailure.reason);
    }

    @Test
    public void fetchRewardedLoadsOrFailsWithTheSdkErrorsReason() throws Exception {
        assertNotNull(fetch(CreativeType.INCENTIVIZED, "zone").cachedAd);
        assertEquals(NETWORK_ERROR, fetch(CreativeType.INCENTIVIZED, "E_30600").fetchFailure.reason);
        assertEquals(UNKNOWN, fetch(CreativeType.INCENTIVIZED, "E_30500").fetchFailure.reason);
        // Three fetches, yet only one "available": the two failures add no callback event.
        assertEquals(asList("available"), events);
    }

    @Test
    public void fetchOfAnotherCreativeTypeAsksTheSdkNothing() throws Exception {
        // VIDEO has no ad unit, so the fetch fails with CONFIGURATION_ERROR. The empty events list
        // shows no SDK callback fired.
        assertEquals(CONFIGURATION_ERROR, fetch(VIDEO, "zone").fetchFailure.reason);
        assertTrue(events.isEmpty());
    }

    @Test
    public void showInterstitial() throws Exception {
        // Shown for 0 seconds, the interstitial gives a refetch delay of 60. The events come from
        // the fetch ("available"), the show callback and display stream, the click callback and
        // click stream, and the destroy ("dismiss").
        assertEquals(60, showAndClose(STATIC, 0).getRefetchDelay());
        assertEquals(asList("available", "show", DisplayResult.SUCCESS, "click", true, "dismiss"), events);
    }

    @Test
    public void showRewardedRewardsOnlyWhenKeptOnScreenForItsWholeLength() throws Exception {
        // Held for REWARD_SECONDS (15), the delayed reward fires, so the incentive completes true
        // and the refetch delay is 90.
        AdDisplay display = showAndClose(CreativeType.INCENTIVIZED, InterstitialActivity.REWARD_SECONDS);
        assertTrue(display.incentiveListener.get() && display.getRefetchDelay() == 90);
        assertEquals(asList("available", "show", DisplayResult.SUCCESS, "click", true, "incentivized_result_complete", "dismiss"), events);
        // At 14 seconds, onDestroy removes the pending reward before it runs, so the incentive
        // future completes false.
        assertFalse(showAndClose(CreativeType.INCENTIVIZED, InterstitialActivity.REWARD_SECONDS - 1).incentiveListener.get());
        assertTrue(events.contains("incentivized_result_incomplete"));
    }

    @Test
    public void adShownASecondTimeShowsNothing() throws Exception {
        CachedAd ad = fetch(STATIC, "zone").cachedAd;
        show(activity, ad, 0, events::add);
        // The null request, result and options show this show path accepts nulls.
        idleFor(0, ad.show(null, null, null).closeListener);
        // The show helper already took the first started Intent, so null means the second show
        // started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The first show filled indices 0 to 5 (available, show, SUCCESS, click, true, dismiss),
        // so index 6 is the first event after the second show.
        assertEquals(DisplayResult.FAILURE, events.get(6));
    }
}
