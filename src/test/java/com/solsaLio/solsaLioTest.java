/*
 * Tests how Main, through solsaLio's methods, drives Chartboost and turns its results into the
 * native callbacks that ShadowSolsaLio records. Each test starts a new Main with Play services and
 * clean recordings. Chartboost keeps its ids in static fields, so the After method writes the
 * resource ids back; a test that changes them then leaves the next test unaffected.
 */
package com.solsaLio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.galreto.lostlandsdo_full.AppRun;
import com.galreto.lostlandsdo_full.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSolsaLio.class)
public class solsaLioTest {
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void start() {
        ShadowSolsaLio.calls.clear();
        ShadowSolsaLio.duringReward = null;
        controller = AppRun.start(true);
        main = controller.get();
    }

    @After
    public void restoreIds() {
        main.solsaLioSetAppID(main.getString(com.galreto.lostlandsdo_full.R.string.chartboost_appid));
        main.solsaLioSetAppSignature(main.getString(com.galreto.lostlandsdo_full.R.string.chartboost_appsig));
    }

    @Test
    public void nullIdsKeepTheOldOnesAndStartSessionUsesTheCurrentOnes() {
        main.solsaLioSetAppID(null);
        main.solsaLioSetAppSignature("sig2");
        main.solsaLioStartSession();
        // Passing null kept the resource app id, while sig2 replaced the signature.
        assertEquals(main.getString(com.galreto.lostlandsdo_full.R.string.chartboost_appid), Chartboost.getAppId());
        assertEquals("sig2", Chartboost.getAppSignature());

        main.solsaLioSetAppID("");
        main.solsaLioStartSession();
        main.solsaLioCacheInterstitial("Default");
        // An empty id leaves Chartboost without a session, so the cache fails with error 1;
        // starting the session records no callback.
        assertEquals(asList("error 1"), ShadowSolsaLio.calls);
    }

    @Test
    public void interstitialIsDismissedAndClosedAndFailsWhenNothingIsCached() {
        main.solsaLioStartSession();
        main.solsaLioCacheInterstitial("Default");
        main.solsaLioShowInterstitial("Default");
        // The second show finds nothing cached, because the first show removed the cached ad.
        main.solsaLioShowInterstitial("Default");
        assertEquals(asList("dismissed 1", "closed 1", "error 1"), ShadowSolsaLio.calls);
    }

    @Test
    public void moreAppsFailWithCode3() {
        main.solsaLioStartSession();
        main.solsaLioCacheMoreApps("Default");
        main.solsaLioShowMoreApps("Default");
        // A shown More Apps ad records no dismiss or close callback, unlike the interstitial.
        assertEquals(asList(), ShadowSolsaLio.calls);
        main.solsaLioShowMoreApps("Default");
        assertEquals(asList("error 3"), ShadowSolsaLio.calls);
    }

    @Test
    public void rewardedVideoPassesTheRewardAndFailsWithCode2() {
        main.solsaLioStartSession();
        main.solsaLioCacheRewardedVideo("Default");
        main.solsaLioShowRewardedVideo("Default");
        main.solsaLioShowRewardedVideo("Default");
        // The fixed reward comes before the dismiss and the close; the second show fails with code
        // 2.
        assertEquals(asList("reward " + Chartboost.REWARD, "dismissed 1", "closed 1", "error 2"), ShadowSolsaLio.calls);
    }

    @Test
    public void backPressGoesToTheActivityOnlyWhenNoAdTakesIt() {
        main.solsaLioStartSession();
        main.solsaLioCacheRewardedVideo("Default");
        ShadowSolsaLio.duringReward = main::onBackPressed;
        main.solsaLioShowRewardedVideo("Default");
        // The press inside the reward callback was taken by the ad, so the activity did not
        // finish.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void destroyIsForwardedSoNoAdShowsWithoutTheActivity() {
        main.solsaLioStartSession();
        main.solsaLioCacheInterstitial("Default");
        // Destroying the activity clears Chartboost's host activity, so the later show fails with
        // NO_HOST_ACTIVITY, recorded as error 1.
        controller.pause().stop().destroy();
        main.solsaLioShowInterstitial("Default");
        assertEquals(asList("error 1"), ShadowSolsaLio.calls);
    }
}
