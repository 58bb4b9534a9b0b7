/*
 * Runs FbnAudioManager against sounds in a real obb zip written to the emulated external storage,
 * with the device's audio replaced: a shadow SoundPool whose loads complete on the main looper,
 * and ShadowMediaPlayer reporting 1500 ms for every source. Each test places the obb if it needs
 * one and builds a manager that records start and stop events as strings. It then drives the
 * manager and idles the main looper, so queued loads and callbacks run before the assertions. In
 * these tests long.ogg goes through MediaPlayer (type 2) and the short files go through SoundPool
 * (type 1).
 */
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.stream.Stream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FbnAudioManagerTest.ShadowLoadingSoundPool.class)
public class FbnAudioManagerTest {
    /**
     * Expansion version used both in the obb's file name and by the manager, so the two match.
     */
    private static final int VERSION = 3;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in call order by manager()'s listeners, as "started channel duration type offset" or
     * "stopped channel type offset".
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The device's part of SoundPool: a sound loaded from a descriptor is reported loaded, and each
     * play opens a stream, with its own id, that plays until it is stopped.
     */
    @Implements(SoundPool.class)
    public static class ShadowLoadingSoundPool extends ShadowSoundPool {
        /**
         * Maps each playing stream id to its sound id. It is static so a test can read it, and it
         * is cleared in setUp because it outlives each pool.
         */
        static final Map<Integer, Integer> playingSounds = new HashMap<>();
        @RealObject
        private SoundPool pool;
        private SoundPool.OnLoadCompleteListener loadListener;
        private int sounds;
        /**
         * Stream ids start above 1000, so they never equal the small sound ids (1, 2, ...) that
         * load hands out.
         */
        private int streams = 1000;

        @Implementation
        @Override
        protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
            super.setOnLoadCompleteListener(listener);
            // Kept so that load can report completion itself.
            loadListener = listener;
        }

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            int id = ++sounds;
            // Posted, not called, so a sound is ready only after the test idles the main looper;
            // status 0 means success.
            new Handler(Looper.getMainLooper()).post(() -> loadListener.onLoadComplete(pool, id, 0));
            return id;
        }

        @Implementation
        @Override
        protected int _play(int soundID, float left, float right, int priority, int loop, float rate, int playerIId) {
            // Removed only by stop, so a non-looping sound still counts as playing until it is
            // stopped.
            playingSounds.put(++streams, soundID);
            return streams;
        }

        @Implementation
        protected void stop(int streamID) {
            playingSounds.remove(streamID);
        }
    }

    /** The descriptors of this test's obb that the process holds open. */
    private long openObbDescriptors() throws Exception {
        String obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb").getPath();
        // Each entry of /proc/self/fd is a symbolic link to what the descriptor refers to; only
        // those under Android/obb are counted.
        try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
            return descriptors.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith(obbDir);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Before
    public void setUp() {
        ShadowLoadingSoundPool.playingSounds.clear();
        // The device's decoder: every source plays for 1500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
    }

    /** Places main.VERSION.package.obb where the device keeps it, with stored entries. */
    private void placeObb() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        // On a fresh emulated storage the obb folder does not exist yet, so mkdirs creates it.
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                new File(dir, "main." + VERSION + "." + context.getPackageName() + ".obb")))) {
            for (String name : asList("long.ogg", "short.ogg", "short2.ogg")) {
                // All-zero data: 64 bytes for long.ogg and 8 for the others, so only the sizes
                // differ.
                byte[] data = new byte[name.startsWith("long") ? 64 : 8];
                CRC32 crc = new CRC32();
                crc.update(data);
                ZipEntry entry = new ZipEntry(name);
                // ZipOutputStream needs the size and CRC of a STORED entry before putNextEntry;
                // stored data is also the only kind ZipResourceFile indexes.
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
    public void withoutObbTheManagerReadsTheApkAssets() throws Exception {
        // Built before any obb exists.
        FbnAudioManager manager = new FbnAudioManager(context, VERSION);
        // Missing from the apk too; with no expansion file, players still read the apk.
        assertFalse(FbnAudioManager.AudioChek(context, "long.ogg", VERSION));

        ShadowLog.clear();
        // Returns -1 because long.ogg is in neither place; the log shows that the apk was tried.
        assertEquals(-1, manager.AudioPlay("long.ogg", false, 0));
        assertTrue(ShadowLog.getLogsForTag("androidsoundlib").stream()
                .anyMatch(log -> log.msg.equals("AudioPlay from apk: long.ogg")));

        // Once the expansion file is there, a check reads it again.
        placeObb();
        assertTrue(FbnAudioManager.AudioChek(context, "long.ogg", VERSION));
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
        // After AudioSetInt(4, 2), the play below reports channel 2.
        manager.AudioSetInt(4, 2);

        assertEquals(0, manager.AudioPlay("long.ogg", false, 0));
        // Read before the looper runs, AudioGetInt(1) gives 4. After idling it gives 1, then 2
        // when paused, 1 when resumed and 0 when stopped.
        assertEquals(4, manager.AudioGetInt(1));
        shadowOf(Looper.getMainLooper()).idle();
        // Once playback has started, the manager holds no descriptor into the obb.
        assertEquals(0, openObbDescriptors());
        assertEquals(1, manager.AudioGetInt(1));
        // AudioGetInt(10) gives 2, the MediaPlayer type from the started event, and AudioGetInt(8)
        // gives the 1500 ms duration.
        assertEquals(2, manager.AudioGetInt(10));
        assertEquals(1500, manager.AudioGetInt(8));
        long offset = Long.parseLong(events.get(0).split(" ")[4]);
        assertEquals("started 2 1500 2 " + offset, events.get(0));
        // An offset into the obb must exceed 30, the fixed size of a ZIP local header that comes
        // before the first entry's data.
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
    public void shortSoundsPlayThroughSoundPoolOnTheirChannelsAndAMissingOneFails() throws Exception {
        placeObb();
        FbnAudioManager manager = manager();

        // Looping, on channel 0, because no channel has been selected yet.
        assertEquals(0, manager.AudioPlay("short.ogg", true, 0));
        manager.AudioSetInt(4, 1);
        assertEquals(0, manager.AudioPlay("short2.ogg", false, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // With channel 1 selected, AudioGetInt(10) gives 1, the SoundPool type.
        assertEquals(1, manager.AudioGetInt(10));
        assertEquals(1, manager.AudioGetInt(1));
        assertTrue(events.get(0).startsWith("started 0 1500 1 "));
        assertTrue(events.get(1).startsWith("started 1 1500 1 "));
        // The two streams play different sound ids, so each file was loaded separately.
        assertEquals(2, new HashSet<>(ShadowLoadingSoundPool.playingSounds.values()).size());

        // The looping sound plays until its channel stops it.
        manager.AudioSetInt(4, 0);
        manager.AudioStop();
        // Only channel 1's stream remains, because the shadow never ends a stream by itself, even
        // a non-looping one.
        assertEquals(1, ShadowLoadingSoundPool.playingSounds.size());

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
        // Neither 140 nor the switch to channel 20 takes effect: the read below still sees channel
        // 3's 40.
        manager.AudioSetInt(0, 140);
        manager.AudioSetInt(4, 20);
        assertEquals(40, manager.AudioGetInt(0));

        manager.AudioSetInt(4, 0);
        // Channel 0 keeps its default of 100, untouched by channel 3's setting.
        assertEquals(100, manager.AudioGetInt(0));
        assertEquals(-1, manager.AudioGetInt(3));
    }
}
