/*
 * Bridges Chartboost ads to native Marmalade code. Public methods set the app ID and signature,
 * start a session, and cache or show interstitials, more-apps pages and rewarded videos for a
 * named location. SDK events come back through the delegate, which logs them and forwards clicks,
 * closes, dismissals, reward completion and load failures to the native callbacks. onCreate starts
 * the SDK with IDs read from string resources when none were set, and each lifecycle override
 * passes the activity event on to Chartboost. The delegate is registered only in
 * solsaLioStartSession, so no event reaches native code before that call.
 */
package com.solsaLio;

import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.ideaworks3d.marmalade.LoaderActivity;

public class solsaLio extends LoaderActivity
{

  private static	final String TAG 						= "CHARTBOOST";
  /**
   * Codes sent to solsaLioErrorCallback, each one more than the last: NONE 0,
   * INTERSTITIAL_FAIL 1, REWARDED_VIDEO_FAIL 2, MOREAPPS_FAIL 3, RECORDCLICK_FAIL 4. Reordering
   * these changes what the native side receives.
   */
  private static 	int 		S3E_CHARTBOOST_ERROR_NONE   	= 0;
  private static 	int 		S3E_CHARTBOOST_ERROR_INTERSTITIAL_FAIL   	= S3E_CHARTBOOST_ERROR_NONE 						+ 1;
  private static	int			S3E_CHARTBOOST_ERROR_REWARDED_VIDEO_FAIL 	= S3E_CHARTBOOST_ERROR_INTERSTITIAL_FAIL 			+ 1;
  private static 	int 		S3E_CHARTBOOST_ERROR_MOREAPPS_FAIL   		= S3E_CHARTBOOST_ERROR_REWARDED_VIDEO_FAIL 			+ 1;
  private static 	int 		S3E_CHARTBOOST_ERROR_RECORDCLICK_FAIL   	= S3E_CHARTBOOST_ERROR_MOREAPPS_FAIL 				+ 1;

  /**
   * Static, so a value set on one instance survives into later activity instances, and onCreate
   * reads resources only while it is still null.
   */
  private static 	String 		APP_ID 				= null;
  private static 	String		APP_SIGNATURE 		= null;

  // Native callbacks into the Marmalade extension
  public native 	void 		solsaLioErrorCallback				(int callbackType);
  public native 	void 		solsaLioRequestCallback 			(int callbackType);
  public native 	void  		solsaLioAdDismissedRequestCallback (int callbackType);
  public native 	void  		solsaLioAdClickedRequestCallback 	(int callbackType);
  public native 	void  		solsaLioAdClosedCallback					(int callbackType);			
  public native 	void 		solsaLioRewardVideoCompleteCallback (int reward);

  /**
   * Set in onStart to the most recently started instance and left in place after onStop and
   * onDestroy.
   */
  public static 	solsaLio m_Activity = null;
  /**
   * Every callback logs. Only interstitial and rewarded-video clicks, closes and dismissals, video
   * completion and load failures (more-apps included) call native code, and every should* query
   * answers true, so no request or display is ever vetoed.
   */
  private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
    @Override
    public void didCacheInterstitial(String location) {
      Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
    }

    @Override
    public void didCacheMoreApps(String location) {
      Log.i(TAG, "SHOULD CACHE MORE APPS");
    }

    @Override
    public void didCacheRewardedVideo(String location)
    {
      Log.i(TAG, "DID CACHE REWARDED VIDEO");
    }

    @Override
    public void didClickInterstitial(String location) {	  			
	  // Clicks go through the same closed callback as closes, always with 1, so the native side
	  // receives identical values for a click and a close.
	  solsaLioAdClosedCallback(1);
      Log.i(TAG, "DID CLICK INTERSTITIAL");
    }

    @Override
    public void didClickMoreApps(String location) {
      Log.i(TAG, "MORE APPS CLICKED");
    }

    @Override
    public void didClickRewardedVideo(String location) {			
	  solsaLioAdClosedCallback(1);
      Log.i(TAG, "DID CLICK REWARDED VIDEO");
    }

    @Override
    public void didCloseInterstitial(String location) {
	  solsaLioAdClosedCallback(1);
      Log.i(TAG, "INSTERSTITIAL CLOSED");
    }

    @Override
    public void didCloseMoreApps(String location) {
      Log.i(TAG, "MORE APPS CLOSED");
    }

    @Override
    public void didCloseRewardedVideo(String location) {	  			
	  solsaLioAdClosedCallback(1);
      Log.i(TAG, "REWARDED VIDEO CLOSED");
    }

    @Override
    public void didCompleteRewardedVideo(String location, int reward) {	  			
	  // Native code receives the reward before logging; the log, not the callback, maps a null
	  // location to the text null.
	  solsaLioRewardVideoCompleteCallback(reward) ;
      Log.i(TAG, "REWARD VIDEO COMPLETED in " + (location == null ? "null" : location) + " (REWARD VALUE: " + reward + ")");
    }

    @Override
    public void didDismissInterstitial(String location) {
	  // Dismissals of interstitials and rewarded videos both send 1 to the same dismissed
	  // callback.
	  solsaLioAdDismissedRequestCallback(1);
      Log.i(TAG, "INTERSTITIAL DISMISSED");
    }

    @Override
    public void didDismissMoreApps(String location) {
      Log.i(TAG, "MORE APPS DISMISSED");
    }

    @Override
    public void didDismissRewardedVideo(String location) {		
	 solsaLioAdDismissedRequestCallback(1);
      Log.i(TAG, "REWARDED VIDEO DISMISSED");
    }

    @Override
    public void didDisplayRewardedVideo(String location)
    {
      Log.i(TAG, "DID DISPLAY REWARDED VIDEO");
    }

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    		// Sends code 1, INTERSTITIAL_FAIL; the more-apps failure below sends 3 and the
    		// rewarded-video failure sends 2.
    		solsaLioErrorCallback(S3E_CHARTBOOST_ERROR_INTERSTITIAL_FAIL);
      Log.i(TAG, "DID FAIL TO LOAD INTERSTITIAL '" + (location == null ? "null" : location) + " Error: " + error.name());
    }
    
    @Override
    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
      Log.i(TAG, "DID FAIL TO LOAD MOREAPPS " + (location == null ? "null" : location) + " Error: " + error.name());
      solsaLioErrorCallback(S3E_CHARTBOOST_ERROR_MOREAPPS_FAIL);
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
      solsaLioErrorCallback(S3E_CHARTBOOST_ERROR_REWARDED_VIDEO_FAIL);
      Log.i(TAG, "DID FAIL TO LOAD REWARDED VIDEO '" + (location == null ? "null" : location) + " Error: " + error.name());
    }
    
    @Override
    public boolean shouldDisplayInterstitial(String location) {
      Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location);
      return true;
    }

    @Override
    public boolean shouldDisplayMoreApps(String location) {
      Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
      return true;
    }

    @Override
    public boolean shouldDisplayRewardedVideo(String location) {
      Log.i(TAG, "SHOULD DISPLAY REWARDED VIDEO '" + location);
      return true;
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
      Log.i(TAG, "shouldRequestInterstitial");
      return true;
    }

    @Override
    public boolean shouldRequestMoreApps(String location) {
      Log.i(TAG, "SHOULD DISPLAY MOREAPPS");
      return true;
    }

    @Override
    public void willDisplayVideo(String location) {
      Log.i(TAG, "WILL DISPLAY VIDEO");
    }
  };

  public void solsaLioSetAppID(String appId)
  {
      // A null ID is ignored, so any value set earlier stays in place.
      if(appId != null)
      {
          Log.i(TAG, "Setting Chartboost app ID to " + appId);
          APP_ID = appId;
      }
  }

  public void solsaLioSetAppSignature(String appSig)
  {
      if(appSig != null)
      {
          Log.i(TAG, "Setting Chartboost app signature");
          APP_SIGNATURE = appSig;
      }
  }

  public void solsaLioStartSession()
  {
    // Starts with whatever APP_ID and APP_SIGNATURE currently hold, then attaches the delegate;
    // without this call the SDK's events are never forwarded to native code.
    Chartboost.startWithAppId(this, APP_ID, APP_SIGNATURE);
    Chartboost.setDelegate(chartBoostDelegate);
  }

  /**
   * Each cache and show method takes a location name and passes it unchanged to the SDK; a
   * successful cache is reported only in the log through didCache*, never to native code.
   */
  public void solsaLioCacheInterstitial(String location)  {
    Log.i(TAG, "CACHE INTERSTITIAL");
    Chartboost.cacheInterstitial(location);
  }
  
  public void solsaLioShowInterstitial(String location) {
    Log.i(TAG, "SHOW INTERSTITIAL");
    Chartboost.showInterstitial(location);
  }
  
  public void solsaLioCacheMoreApps(String location) {
    Log.i(TAG, "CACHE MORE APPS");
    Chartboost.cacheMoreApps(location);
  }
  
  public void solsaLioShowMoreApps(String location) {
    Log.i(TAG, "SHOW MORE APPS");
    Chartboost.showMoreApps(location);
  }

  public  void solsaLioCacheRewardedVideo(String location)
  {
    Log.i(TAG, "CACHE REWARDED VIDEO");
    Chartboost.cacheRewardedVideo(location);
  }

  public  void solsaLioShowRewardedVideo(String location)
  {
    Log.i(TAG, "SHOW REWARDED VIDEO");
    Chartboost.showRewardedVideo(location);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (APP_ID == null) {
    	// getIdentifier returns 0 when the chartboost_appid string resource is missing, and
    	// getString(0) then throws, so the resource must exist unless an ID was set first.
    	int resServiceID = getResources().getIdentifier("chartboost_appid", "string", getPackageName());
    	String appID = getString(resServiceID);
    	solsaLioSetAppID(appID);
    }
    if (APP_SIGNATURE == null) {
    	int resServiceID = getResources().getIdentifier("chartboost_appsig", "string", getPackageName());
    	String appSig = getString(resServiceID);
    	solsaLioSetAppSignature(appSig);
    }

    // Starts the SDK without a delegate; solsaLioStartSession starts it again with the same static
    // values and attaches one.
    Chartboost.startWithAppId(this, APP_ID, APP_SIGNATURE);
    Chartboost.setLoggingLevel(CBLogging.Level.ALL);
    Chartboost.onCreate(this);
  }

  @Override
  public void onBackPressed() {
   // Chartboost returns true when it consumed the back press itself; only otherwise does the
   // activity run its default back handling.
   if (!Chartboost.onBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The superclass teardown runs before the SDK's, matching the super-first order of the other
    // lifecycle overrides.
    Chartboost.onDestroy(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Chartboost.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Chartboost.onResume(this);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start, so after the activity returns to the foreground m_Activity points at
    // this instance again.
    m_Activity = this;
    Chartboost.onStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Chartboost.onStop(this);
  }
}
