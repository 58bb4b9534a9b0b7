/*
 * Starts the cloud client for this app. The callbacks are set before Init so that events raised
 * during Init reach them, and the device's Settings.Secure ANDROID_ID goes in as the last
 * argument.
 */
package com;

import android.app.Activity;
import android.provider.Settings;

import com.galreto.awsclient.AwsCallbacks;
import com.galreto.awsclient.AwsClient;

/**
 * Joins the AWS client to the app: the native callbacks first, then Init with this app's
 * package as the game id.
 */
public class DataOfflineMain {

    public static final String PLATFORM_ID = "android";

    public static void InitDataOfflineServices(Activity activity) {
        AwsClient.setCallbacks(new AwsCallbacks());
        AwsClient.Init(activity, activity.getPackageName(), PLATFORM_ID,
                Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
