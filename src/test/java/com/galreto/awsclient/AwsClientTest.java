/*
 * Drives AwsClient end to end through AppRun with recording callbacks. Each callback appends an
 * event name and keeps the item it carried, and await blocks until that event appears, then clears
 * the list. Logins use a fresh random email, so the first login finds no stored user. The file
 * test also samples the client state on every poll to catch the transfer in progress.
 */
package com.galreto.awsclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galreto.lostlandsdo_full.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AwsClientTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> events = new ArrayList<>();
    private AwsSyncDO received;

    @Before
    public void start() {
        // Starts the app with Play services available, as PushTest's init(true) does.
        AppRun.start(true);
        AwsClient.setCallbacks(new AwsCallbacks() {
            @Override public void onLoadDOSuccess(AwsSyncDO currentDO) { record("load", currentDO); }
            @Override public void onSaveDOSuccess(AwsSyncDO deviceDo) { record("save", deviceDo); }
            @Override public void onDeviceConflict(AwsSyncDO deviceDo) { record("device conflict", deviceDo); }
            @Override public void onProgressConflict(AwsSyncDO deviceDo) { record("progress conflict", deviceDo); }
            @Override public void onFileUploaded() { events.add("uploaded"); }
            @Override public void onFileDownloaded(File file) { events.add("downloaded " + file.getName()); }
        });
    }

    private void record(String event, AwsSyncDO item) {
        events.add(event);
        received = item;
    }

    private void await(String event) throws InterruptedException {
        AppRun.waitFor(() -> events.contains(event));
        // Cleared so that a later await cannot match an event left over from an earlier step.
        events.clear();
    }

    private void login(String email, String expected) throws InterruptedException {
        AwsClient.AwsClientLogin(email);
        // Checked right after the call, before the login completes.
        assertEquals(AwsStates.START_LOGIN, AwsClient.getAwsState());
        await(expected);
        assertEquals(AwsStates.IS_LOGIN, AwsClient.getAwsState());
    }

    @Test
    public void loginSavesANewUserAndLoadsAKnownOne() throws InterruptedException {
        String email = UUID.randomUUID() + "@Example.com";
        login(email, "save");
        assertEquals(AwsUtility.md5(email.toLowerCase() + "android"), received.getUserId());

        // The same email now finds the saved item and loads it, with the email stored lowercased
        // and this device's id.
        login(email, "load");
        assertEquals(email.toLowerCase(), received.getEmail());
        assertEquals(AwsClient.getCurrentDataObject().getDeviceID(), received.getDeviceID());
    }

    @Test
    public void loginReportsAnotherDeviceOrMoreProgressInTheCloud() throws InterruptedException {
        String email = UUID.randomUUID() + "@example.com";
        login(email, "save");
        AwsSyncDO current = AwsClient.getCurrentDataObject();
        String deviceId = current.getDeviceID();

        // The cloud copy gets another device id and the local one is then restored, so the login
        // sees only a device mismatch.
        current.setDeviceID("another device");
        AwsClient.SaveDataObject();
        await("save");
        current.setDeviceID(deviceId);
        login(email, "device conflict");
        assertEquals("another device", received.getDeviceID());

        // The device id matches again, so only the cloud's higher progress (5.0 against 0.0)
        // differs, which gives a progress conflict.
        current.setProgress(5.0);
        AwsClient.SaveDataObject();
        await("save");
        current.setProgress(0.0);
        login(email, "progress conflict");
        assertEquals(5.0, received.getProgress(), 0);
    }

    @Test
    public void uploadedFileDownloadsWithTheSameBytes() throws Exception {
        // A UUID string is 36 bytes, so the key is "save-36".
        byte[] data = UUID.randomUUID().toString().getBytes();
        File upload = folder.newFile("save.dat");
        Files.write(upload.toPath(), data);
        List<AwsStates> states = new ArrayList<>();

        AwsClient.UploadFileToS3Bucket("save-" + data.length, upload);
        // states.add always returns true, so every poll records the state before checking for the
        // event.
        AppRun.waitFor(() -> states.add(AwsClient.getAwsState()) && events.contains("uploaded"));
        File download = new File(folder.getRoot(), "loaded.dat");
        AwsClient.DownloadFileToS3Bucket("save-" + data.length, download);
        AppRun.waitFor(() -> states.add(AwsClient.getAwsState()) && events.contains("downloaded loaded.dat"));

        assertArrayEquals(data, Files.readAllBytes(download.toPath()));
        assertTrue(states.contains(AwsStates.IN_PROGRESS));
        assertEquals(AwsStates.WAITE, AwsClient.getAwsState());

        // A missing object: the download fails, and the client is no longer busy.
        AwsClient.DownloadFileToS3Bucket("missing", new File(folder.getRoot(), "missing.dat"));
        // The test waits on the FAILED entry in the AwsS3 log rather than on a callback.
        AppRun.waitFor(() -> ShadowLog.getLogsForTag("AwsS3").stream().anyMatch(log -> log.msg.equals("FAILED")));
        assertEquals(AwsStates.WAITE, AwsClient.getAwsState());
    }

    @Test
    public void checkMessageIdTellsANewIdFromARepeat() {
        // Ids are remembered across calls in the local database, so the repeat of "message 1"
        // gives false.
        assertTrue(AwsClient.CheckMessageID("message 1"));
        assertFalse(AwsClient.CheckMessageID("message 1"));
        assertTrue(AwsClient.CheckMessageID("message 2"));
    }
}
