/*
 * Runs the app end to end under Robolectric and prints what AWS returns: it starts Main, waits
 * through AppRun until AwsClient has an IDFA and an SNS endpoint, then logs in and saves. Each
 * callback sets the shared event field, and each wait polls that field. The field is reset to null
 * between the login and the save, so the second wait needs a new callback.
 */
package com.galreto.lostlandsdo_full;

import com.galreto.awsclient.AwsCallbacks;
import com.galreto.awsclient.AwsClient;
import com.galreto.awsclient.AwsSyncDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as the README says: Main through create, start and resume, the
 * AWS init, then, as the native game would, a login with -Demail and a save.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private String event;

    @Test
    public void run() throws InterruptedException {
        // Sends Android Log output to the console, so the app's logging appears in the test run.
        ShadowLog.stream = System.out;
        AppRun.start(true);
        AppRun.waitFor(() -> AwsClient.getSnsEndPoint() != null && AwsClient.getIDFA() != null);
        System.out.println("AWS init: IDFA " + AwsClient.getIDFA() + ", SNS endpoint " + AwsClient.getSnsEndPoint()
                + ", GCM token " + AwsClient.getPlatformToken());

        // The callbacks are set before the login, so the login result reaches show.
        AwsClient.setCallbacks(new AwsCallbacks() {
            @Override public void onLoadDOSuccess(AwsSyncDO item) { show("loaded", item); }
            @Override public void onSaveDOSuccess(AwsSyncDO item) { show("saved", item); }
            @Override public void onDeviceConflict(AwsSyncDO item) { show("device conflict", item); }
            @Override public void onProgressConflict(AwsSyncDO item) { show("progress conflict", item); }
        });
        AwsClient.AwsClientLogin(System.getProperty("email", "player@example.com"));
        AppRun.waitFor(() -> event != null);
        event = null;
        AwsClient.SaveDataObject();
        AppRun.waitFor(() -> event != null);
        System.out.println("State: " + AwsClient.getAwsState());
    }

    private void show(String what, AwsSyncDO item) {
        event = what;
        System.out.println("Login/save result: " + what + ", user " + item.getUserId() + ", e-mail "
                + item.getEmail() + ", state " + AwsClient.getAwsState());
    }
}
