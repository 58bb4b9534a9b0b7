package com.galreto.androidsoundlib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FbnAudioManagerTest.ShadowLoadingSoundPool.class)
public class FbnAudioManagerTest {
    private static final int VERSION = 3;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /** The device's part of SoundPool: a sound loaded from a descriptor is reported loaded. */
    @Implements(SoundPool.class)
    public static class ShadowLoadingSoundPool extends ShadowSoundPool {
        @RealObject
        private SoundPool pool;
        private SoundPool.OnLoadCompleteListener loadListener;
        private int sounds;

        @Implementation
        @Override
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            super.setOnLoadCompleteListener(listener);
            loadListener = listener;
        }

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            int id = ++sounds;
            new Handler(Looper.getMainLooper()).post(() -> loadListener.onLoadComplete(pool, id, 0));
            return id;
        }
    }

    @Before
    public void setUp() {
        // The device's decoder: every source plays for 1500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /** Places main.VERSION.package.obb where the device keeps it, with stored entries. */
    private void placeObb() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(dir, "main." + VERSION + "." + context.getPackageName() + ".obb")))) {
            for (String name : asList("long.ogg", "short.ogg")) {
                byte[] data = new byte[name.startsWith("long") ? 64 : 8];
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(name);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
            }
        }
    }

    private FbnAudioManager manager() {
        FbnAudioManager manager = new FbnAudioManager(context, VERSION, true, 16);
        manager.AudioSetOnStartedPlayback((channel, duration, type, offset) ->
                events.add("started " + channel + " " + duration + " " + type + " " + offset));
        manager.AudioSetOnStopedPlayback((channel, type, offset) ->
                events.add("stopped " + channel + " " + type + " " + offset));
        return manager;
    }

    @Test
    public void withoutObbTheManagerReadsTheApkAssets() {
        ShadowLog.clear();
        FbnAudioManager manager = new FbnAudioManager(context, VERSION);

        assertEquals(-1, manager.AudioPlay("long.ogg", false, 0));
        assertTrue(ShadowLog.getLogsForTag("androidsoundlib").stream()
                .anyMatch(log -> log.msg.equals("AudioPlay from apk: long.ogg")));
        // Missing from the apk too, so later players read the expansion file again.
        assertFalse(FbnAudioManager.AudioChek(context, "long.ogg", VERSION));
    }

    @Test
    public void audioChekOpensAndPlaysOnlyAnEntryThatExists() throws Exception {
        placeObb();

        assertTrue(FbnAudioManager.AudioChek(context, "long.ogg", VERSION));
        assertFalse(FbnAudioManager.AudioChek(context, "missing.ogg", VERSION));
    }

    @Test
    public void longSoundPlaysThroughMediaPlayerAndPausesResumesAndStops() throws Exception {
        placeObb();
        FbnAudioManager manager = manager();
        manager.AudioSetInt(4, 2);

        assertEquals(0, manager.AudioPlay("long.ogg", false, 0));
        assertEquals(4, manager.AudioGetInt(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.AudioGetInt(1));
        assertEquals(2, manager.AudioGetInt(10));
        assertEquals(1500, manager.AudioGetInt(8));
        long offset = Long.parseLong(events.get(0).split(" ")[4]);
        assertEquals("started 2 1500 2 " + offset, events.get(0));
        assertTrue(offset > 30);

        manager.AudioPause();
        assertEquals(2, manager.AudioGetInt(1));
        manager.AudioResume();
        assertEquals(1, manager.AudioGetInt(1));
        manager.AudioStop();
        assertEquals(0, manager.AudioGetInt(1));
        assertEquals("stopped 2 2 " + offset, events.get(1));
    }

    @Test
    public void shortSoundPlaysThroughSoundPoolAndAMissingOneFails() throws Exception {
        placeObb();
        FbnAudioManager manager = manager();

        assertEquals(0, manager.AudioPlay("short.ogg", false, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.AudioGetInt(10));
        assertEquals(1, manager.AudioGetInt(1));
        assertTrue(events.get(0).startsWith("started 0 1500 1 "));

        assertEquals(-1, manager.AudioPlay("missing.ogg", false, 0));
    }

    @Test
    public void settingsApplyToTheCurrentChannelOnly() throws Exception {
        placeObb();
        FbnAudioManager manager = manager();
        assertEquals(20, manager.AudioGetInt(5));
        assertEquals(-1, manager.AudioGetInt(10));

        manager.AudioSetInt(4, 3);
        manager.AudioSetInt(0, 40);
        manager.AudioSetInt(0, 140);
        manager.AudioSetInt(4, 20);
        assertEquals(40, manager.AudioGetInt(0));

        manager.AudioSetInt(4, 0);
        assertEquals(100, manager.AudioGetInt(0));
        assertEquals(-1, manager.AudioGetInt(3));
    }
}
