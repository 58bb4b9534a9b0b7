/*
 * Turns each incoming GCM message into an ordered broadcast for this app only. onMessageReceived
 * pulls the ID, localized text, localized subject and URI from the message bundle through the
 * static getters and passes them to broadcast. The extra keys match those read by NotifyReceiver,
 * which drops repeats by ID.
 */
package com.galreto.awsclient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PushListener extends GcmListenerService {
    private final static String LOG_TAG = "AwsTest";

    private void broadcast(String messID, String message, String title, String uri) {
        Intent intent = new Intent();
        intent.setAction("NOTIFICATION_ID");
        intent.setPackage(getPackageName());
        intent.putExtra("messageID", messID);
        intent.putExtra("message", message);
        intent.putExtra("title", title);
        intent.putExtra("uri", uri);
        // Lets the broadcast reach this app's receivers even while the app is in the stopped
        // state.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Bundle values are keyed by language code, each a JSON string such as
     * {"mess":"Hi","sbj":"News"}. The device language, e.g. "de", is tried first and then "en". A
     * missing or empty value or bad JSON leaves "Message".
     */
    public static String getMessage(Bundle data) {
        String defLang = Locale.getDefault().getLanguage();
        String localized;
        String message = "Message";
        if (data.containsKey(defLang)) {
            // A value that is present but not a String would throw ClassCastException here.
            localized = (String) data.get(defLang);
        } else {
            localized = (String) data.get("en");
        }
        if (!TextUtils.isEmpty(localized)) {
            try {
                JSONObject json = new JSONObject(localized);
                message = json.getString("mess");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return message;
    }

    public static String getMessageID(Bundle data) {
        // Messages without an id all share the ID "empty", so after one of them NotifyReceiver
        // skips another such message that follows it directly.
        String messID = "empty";
        if (data.containsKey("id")) {
            messID = data.getString("id");
        }
        return messID;
    }

    public static String getSubject(Bundle data) {
        String defLang = Locale.getDefault().getLanguage();
        String localized;
        // Same lookup as getMessage, reading sbj and falling back to "Topic".
        String subject = "Topic";
        if (data.containsKey(defLang)) {
            localized = (String) data.get(defLang);
        } else {
            localized = (String) data.get("en");
        }
        if (!TextUtils.isEmpty(localized)) {
            try {
                JSONObject json = new JSONObject(localized);
                subject = json.getString("sbj");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subject;
    }

    public static String getUri(Bundle data) {
        // Without a uri key the fixed default address is returned.
        if (data.containsKey("uri")) {
            return data.getString("uri");
        } else {
            return "https://company.example";
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i(LOG_TAG, "onMessageReceived");
        broadcast(getMessageID(data), getMessage(data), getSubject(data), getUri(data));
    }
}
