/*
 * Robolectric shadow that replaces solsaLio's four native callbacks with recorders, so tests can
 * assert the order of the callbacks. calls and duringReward are static and outlive each test, so
 * every test must reset them first.
 */
package com.solsaLio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Records the calls solsaLio makes into the native extension. */
@Implements(solsaLio.class)
public class ShadowSolsaLio extends ShadowActivity {
    public static final List<String> calls = new ArrayList<>();
    /** Run inside the reward callback, while the ad is shown. */
    public static Runnable duringReward;

    @Implementation
    public void solsaLioErrorCallback(int callbackType) { calls.add("error " + callbackType); }

    @Implementation
    public void solsaLioAdDismissedRequestCallback(int callbackType) { calls.add("dismissed " + callbackType); }

    @Implementation
    public void solsaLioAdClosedCallback(int callbackType) { calls.add("closed " + callbackType); }

    @Implementation
    public void solsaLioRewardVideoCompleteCallback(int reward) {
        calls.add("reward " + reward);
        // duringReward stays set after it runs, until a test resets it.
        if (duringReward != null) duringReward.run();
    }
}
