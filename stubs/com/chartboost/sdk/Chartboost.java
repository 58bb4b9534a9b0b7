// Stand-in for the Chartboost SDK (an ad service, not served here). It shows no ads, but answers
// through the delegate as the SDK does: a cache is reported cached or failed; a show of a cached
// ad while an activity hosts it displays the ad and closes it at once; any other show fails.
package com.chartboost.sdk;

import static com.chartboost.sdk.Model.CBError.CBImpressionError.NO_AD_FOUND;
import static com.chartboost.sdk.Model.CBError.CBImpressionError.NO_HOST_ACTIVITY;
import static com.chartboost.sdk.Model.CBError.CBImpressionError.SESSION_NOT_STARTED;
import static com.chartboost.sdk.Model.CBError.CBImpressionError.USER_CANCELLATION;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
  /** The reward every rewarded video gives on completion. */
  public static final int REWARD = 10;

  private static String appId;
  private static String appSignature;
  private static Activity hostActivity;
  private static CBLogging.Level loggingLevel = CBLogging.Level.NONE;
  private static ChartboostDelegate delegate = new ChartboostDelegate() { };
  private static boolean adShown;
  private static final Set<String> interstitials = new HashSet<String>();
  private static final Set<String> moreApps = new HashSet<String>();
  private static final Set<String> rewardedVideos = new HashSet<String>();

  public static void startWithAppId(Activity activity, String id, String signature) {
    hostActivity = activity;
    appId = id;
    appSignature = signature;
  }

  public static String getAppId() { return appId; }
  public static String getAppSignature() { return appSignature; }

  public static void setDelegate(ChartboostDelegate chartboostDelegate) { delegate = chartboostDelegate; }
  public static void setLoggingLevel(CBLogging.Level level) { loggingLevel = level; }

  private static CBImpressionError cacheError(boolean started, boolean requested) {
    return !started ? SESSION_NOT_STARTED : requested ? null : USER_CANCELLATION;
  }

  private static CBImpressionError showError(Set<String> cached, String location) {
    return hostActivity == null ? NO_HOST_ACTIVITY : cached.contains(location) ? null : NO_AD_FOUND;
  }

  private static boolean started() {
    // The ids are only checked for being non-empty, whereas the SDK sends them to Chartboost.
    return appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
  }

  public static void cacheInterstitial(String location) {
    CBImpressionError error = cacheError(started(), started() && delegate.shouldRequestInterstitial(location));
    if (error != null) {
      delegate.didFailToLoadInterstitial(location, error);
    } else {
      interstitials.add(location);
      delegate.didCacheInterstitial(location);
    }
  }

  public static void showInterstitial(String location) {
    CBImpressionError error = showError(interstitials, location);
    if (error != null) {
      delegate.didFailToLoadInterstitial(location, error);
    } else if (delegate.shouldDisplayInterstitial(location)) {
      interstitials.remove(location);
      adShown = true;
      delegate.didDismissInterstitial(location);
      delegate.didCloseInterstitial(location);
      adShown = false;
    }
  }

  public static void cacheMoreApps(String location) {
    CBImpressionError error = cacheError(started(), started() && delegate.shouldRequestMoreApps(location));
    if (error != null) {
      delegate.didFailToLoadMoreApps(location, error);
    } else {
      moreApps.add(location);
      delegate.didCacheMoreApps(location);
    }
  }

  public static void showMoreApps(String location) {
    CBImpressionError error = showError(moreApps, location);
    if (error != null) {
      delegate.didFailToLoadMoreApps(location, error);
    } else if (delegate.shouldDisplayMoreApps(location)) {
      moreApps.remove(location);
      adShown = true;
      delegate.didDismissMoreApps(location);
      delegate.didCloseMoreApps(location);
      adShown = false;
    }
  }

  public static void cacheRewardedVideo(String location) {
    CBImpressionError error = cacheError(started(), true);
    if (error != null) {
      delegate.didFailToLoadRewardedVideo(location, error);
    } else {
      rewardedVideos.add(location);
      delegate.didCacheRewardedVideo(location);
    }
  }

  public static void showRewardedVideo(String location) {
    CBImpressionError error = showError(rewardedVideos, location);
    if (error != null) {
      delegate.didFailToLoadRewardedVideo(location, error);
    } else if (delegate.shouldDisplayRewardedVideo(location)) {
      rewardedVideos.remove(location);
      adShown = true;
      delegate.willDisplayVideo(location);
      delegate.didDisplayRewardedVideo(location);
      delegate.didCompleteRewardedVideo(location, REWARD);
      delegate.didDismissRewardedVideo(location);
      delegate.didCloseRewardedVideo(location);
      adShown = false;
    }
  }

  /** True when the press closed a shown ad, so the activity must not handle it. */
  public static boolean onBackPressed() {
    // adShown is true only while a show call is running, so a press made outside a delegate
    // callback returns false.
    return adShown;
  }

  public static void onCreate(Activity activity) { hostActivity = activity; }
  public static void onStart(Activity activity) { hostActivity = activity; }
  public static void onResume(Activity activity) { hostActivity = activity; }
  public static void onPause(Activity activity) { }
  public static void onStop(Activity activity) { }

  public static void onDestroy(Activity activity) {
    if (hostActivity == activity) hostActivity = null;
  }
}
