/*
 * Tests startup and push handling with the native callbacks shadowed. init starts the app and
 * waits until both native callbacks have run; the shadow also records whether AwsClient counted as
 * initialised at the advertiser-id callback. push sends one message to PushListener, runs the main
 * looper and returns the notification then shown, or null. It then clears all notifications so the
 * next push starts from none.
 */
package com.galreto.awsclient;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galreto.lostlandsdo_full.AppRun;
import com.galreto.lostlandsdo_full.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import awsstandin.AwsServer;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.ShadowAwsCallbacks.class)
public class PushTest {
    private final Locale locale = Locale.getDefault();
    /**
     * Static because the shadow's methods are static; reset in init before each start.
     */
    private static boolean idfaDone;
    private static boolean tokensDone;
    private static boolean initWhenIdfaDone;

    /** Sees the native callbacks that DataOfflineMain's AwsCallbacks make. */
    @Implements(AwsCallbacks.class)
    public static class ShadowAwsCallbacks {
        @Implementation
        public static void native_onIdfaIsDone() {
            idfaDone = true;
            // Captured at this moment so the test can tell the order of the two callbacks.
            initWhenIdfaDone = AwsClient.isInit();
        }

        @Implementation
        public static void native_onTokensIsDone() { tokensDone = true; }
    }

    @After
    public void restoreLocale() {
        // Tests change the default locale, so it is put back for the tests that follow.
        Locale.setDefault(locale);
    }

    private void init(boolean withPlayServices) throws InterruptedException {
        idfaDone = tokensDone = false;
        AppRun.start(withPlayServices);
        AppRun.waitFor(() -> idfaDone && tokensDone);
    }

    @Test
    public void initGetsTheAdvertiserIdAndRegistersTheGcmTokenWithSns() throws Exception {
        // As in a new process, where an earlier init left nothing.
        for (String name : asList("_advertiserID", "_SnsEndPoint", "_PlatformToken")) {
            Field field = AwsClient.class.getDeclaredField(name);
            // setAccessible is needed because the fields are private.
            field.setAccessible(true);
            // Static fields keep their values between tests in one JVM, so they are cleared by
            // hand.
            field.set(null, null);
        }
        init(true);
        Context context = RuntimeEnvironment.getApplication();

        // The advertiser id comes first; init is whole once the tokens are in as well.
        assertFalse(initWhenIdfaDone);
        assertTrue(AwsClient.isInit());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).getId(), AwsClient.getIDFA());
        assertNotNull(AwsClient.getPlatformToken());
        // The server's endpoint for this token must be the one the client kept.
        String endpoint = AwsServer.get().getEndpointArn(AwsClient.getPlatformToken());
        assertEquals(endpoint, AwsClient.getSnsEndPoint());
        // One subscription for the all-devices topic plus one per AwsConfig topic, as
        // AwsPushManager.register makes them.
        assertEquals(1 + AwsConfig.AMAZON_SNS_TOPIC_ARNS.length, AwsServer.get().countSubscriptions(endpoint));
    }

    @Test
    public void withoutPlayServicesTheAdvertiserIdIsTheAndroidId() throws Exception {
        init(false);

        assertEquals("a1b2c3d4e5f60718", AwsClient.getIDFA());
    }

    private Notification push(String id, String language, String json) {
        // The message arrives under the language key, with an id extra for duplicate checks and a
        // uri that becomes the data of the notification's content intent.
        Intent intent = new Intent().putExtra("from", "sender").putExtra("id", id).putExtra(language, json)
                .putExtra("uri", "https://game.example/" + id);
        Robolectric.buildService(PushListener.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0; null when the service showed nothing.
        Notification shown = shadowOf(manager).getNotification(0);
        // Cleared so that a push which shows nothing reads null next time instead of the previous
        // notification.
        manager.cancelAll();
        return shown;
    }

    @Test
    public void pushBecomesANotificationOnceInTheDeviceLanguageOrEnglish() {
        Notification english = push("push 1", "en", "{\"mess\":\"Hello\",\"sbj\":\"News\"}");
        assertEquals("News", english.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", english.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon, english.getSmallIcon().getResId());
        assertEquals("https://game.example/push 1",
                shadowOf(english.contentIntent).getSavedIntent().getData().toString());
        // Same id again: it has already been seen, so nothing is shown.
        assertEquals(null, push("push 1", "en", "{\"mess\":\"Hello\",\"sbj\":\"News\"}"));

        Locale.setDefault(Locale.GERMAN);
        // With German as the default locale, the "de" payload is chosen.
        Notification german = push("push 2", "de", "{\"mess\":\"Hallo\",\"sbj\":\"Neues\"}");
        assertEquals("Neues", german.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Unparseable JSON falls back to the "Topic" and "Message" texts.
        Notification bad = push("push 3", "en", "not json");
        assertEquals("Topic", bad.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Message", bad.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Neither the device language nor English.
        Notification other = push("push 4", "fr", "{\"mess\":\"Bonjour\",\"sbj\":\"Nouvelles\"}");
        assertEquals("Topic", other.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Message", other.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
