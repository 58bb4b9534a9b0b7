/*
 * Test helper that boots Main through Robolectric, then runs the work the app leaves to Android
 * until a condition holds. start puts the Android id and, if asked, a Play services package in
 * place before the activity is built. waitFor repeats rounds: it starts queued TransferService
 * intents, drains the main looper, then sleeps so that background threads can post their results.
 */
package com.galreto.lostlandsdo_full;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Starts Main as Android does and runs what the app leaves to Android until a condition holds. */
public final class AppRun {
    /**
     * Shared by all waits, so every TransferService start gets a new id, counting from 1.
     */
    private static int startId;

    /** Starts Main on a device with an Android id, and with Google Play services if asked. */
    public static ActivityController<Main> start(boolean withPlayServices) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        if (withPlayServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        }
        // setup runs create, start, post-create, resume and visible before it returns the
        // controller.
        return Robolectric.buildActivity(Main.class).setup();
    }

    /**
     * Runs the main looper's tasks one at a time and the started TransferServices until done holds,
     * for at most 20 s; done is asked after each task.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 2000 rounds with a 10 ms sleep each give the 20 s bound; time spent in tasks is not
        // counted, so a slow run lasts longer.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Intent started;
            while ((started = app.getNextStartedService()) != null) {
                if (TransferService.class.getName().equals(started.getComponent().getClassName())) {
                    // Robolectric only queues started services, so each TransferService intent is
                    // built and given onStartCommand here; other intents are taken off the queue
                    // and dropped.
                    Robolectric.buildService(TransferService.class, started).create().startCommand(0, ++startId);
                }
            }
            // Stops partway through the queue once done holds, and leaves the remaining tasks for
            // the next wait.
            while (!looper.isIdle() && !done.getAsBoolean()) {
                looper.runOneTask();
            }
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
