// Stand-in for the Chartboost SDK's errors (an ad service, not served here): the values the
// stand-in Chartboost sends.
package com.chartboost.sdk.Model;

public class CBError {
  public enum CBImpressionError {
    SESSION_NOT_STARTED, USER_CANCELLATION, NO_AD_FOUND, NO_HOST_ACTIVITY
  }
}
