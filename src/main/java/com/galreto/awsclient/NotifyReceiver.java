/*
 * Receives the ordered broadcast carrying a push message's ID, text, title and URI, and shows it
 * as a notification unless its ID matches the last one seen. The last ID lives in a static field,
 * so the check holds only while this process lives and only against the immediately preceding
 * message.
 */
package com.galreto.awsclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotifyReceiver extends BroadcastReceiver {
    private final String LOG_TAG = "AwsTest";
    private static String messID = "";

    private void displayNotification(String message, String title, String uri, Context context) {
        Log.i(LOG_TAG, "displayNotification!!!");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is the current time truncated to int, so calls made at different
        // milliseconds get separate pending intents.
        PendingIntent pIntent = PendingIntent.getActivity(
                context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getResources().getIdentifier("icon", "drawable", context.getPackageName()))
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pIntent);
        NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 means each new notification replaces the one still shown.
        manager.notify(0, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("messageID");
        String message = intent.getStringExtra("message");
        String title = intent.getStringExtra("title");
        String uri = intent.getStringExtra("uri");
        Log.i(LOG_TAG, "Received id: " + id);
        Log.i(LOG_TAG, "Previous id: " + messID);
        // Stops the ordered broadcast from reaching lower-priority receivers, whether or not this
        // message is then shown.
        abortBroadcast();
        if (!messID.equals(id)) {
            messID = id;
            displayNotification(message, title, uri, context);
        } else {
            Log.i(LOG_TAG, "Lock notify!");
        }
        Log.i(LOG_TAG, "onNotifyCancelReceiver");
    }
}
