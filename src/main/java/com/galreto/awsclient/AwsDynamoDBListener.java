/*
 * Default listener that only logs each outcome under the AwsDynamoDB tag; a subclass overrides the
 * two methods to act on the results.
 */
package com.galreto.awsclient;

import android.util.Log;

/**
 * Told by AwsDynamoDB when a load or save ends. A load of a missing item gives null.
 */
public class AwsDynamoDBListener {
    private static final String LOG_TAG = "AwsDynamoDB";

    public void OnEndLoad(AwsSyncDO result) {
        Log.i(LOG_TAG, "OnEndLoad: " + (result == null ? "no item" : result.getUserId()));
    }

    public void OnEndSave(AwsSyncDO deviceDO) {
        Log.i(LOG_TAG, "OnEndSave: " + deviceDO.getUserId());
    }
}
