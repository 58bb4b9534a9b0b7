/*
 * Fronts a fixed bank of MAX_CHANELS playback channels, each an FbnMediaPlayer, and opens audio
 * files from the app's expansion zip or, when that is unavailable, from the apk assets. The
 * constructor opens the expansion file, recreates the SoundPool shared by every player and builds
 * one player per channel. AudioPlay then resolves a file name to a descriptor and hands it to the
 * player of currentChannel. Every other per-channel call also acts on currentChannel, so callers
 * select a channel with AudioSetInt key 4 before playing, pausing or reading values. The static
 * NoObb flag, set by the constructor or by AudioChek, picks the source for later plays.
 */
package com.galreto.androidsoundlib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.galreto.vending.expansion.zipfile.APKExpansionSupport;
import com.galreto.vending.expansion.zipfile.ZipResourceFile;

import java.io.IOException;

public class FbnAudioManager {
	private static final String LOG_TAG = "androidsoundlib";

	/**
	 * Sizes both the shared SoundPool's stream count and the player array; it is static and not
	 * final, so a change made before constructing a manager affects both.
	 */
	static int MAX_CHANELS = 20;
	/**
	 * Index into fbnPlayers used by every per-channel call; AudioSetInt only accepts values from 0
	 * to MAX_CHANELS - 1.
	 */
	int currentChannel;
	private boolean showLog;
	private Context _context;
	private FbnMediaPlayer fbnPlayers[];
	/**
	 * Static, so it is shared by every manager and by AudioChek; while true, AudioPlay reads from
	 * the apk assets instead of the expansion file.
	 */
	private static boolean NoObb = false;
	private ZipResourceFile expansionFile;

	/**
	 * Defaults to logging on and 50000 bytes as the largest file that type 0 playback sends to
	 * SoundPool.
	 */
	public FbnAudioManager(Context context, int version) {
		this(context, version, true, 50000);
	}

	public FbnAudioManager(Context context, int version, boolean showLog, int apkAudioMaxShortSize) {
		this.showLog = showLog;

		currentChannel = 0;

		// A thrown IOException and a null result both set NoObb, so AudioPlay falls back to the
		// apk assets.
		try {
			expansionFile = APKExpansionSupport
					.getAPKExpansionZipFile(context, version, 0);
		} catch (IOException e) {
			e.printStackTrace();
			NoObb = true;
		}

		if (expansionFile == null)
			NoObb = true;

		Log.i(LOG_TAG, "FbnAudioManger FbnAudioManager(" + context.getPackageName()
				+ ", " + version + ", " + this.showLog + ")");

		_context = context;
		// One SoundPool with a stream per channel, shared by all players. Creating another manager
		// releases and replaces it.
		if (FbnMediaPlayer.sp != null)
			FbnMediaPlayer.sp.release();
		FbnMediaPlayer.sp = new SoundPool(MAX_CHANELS, AudioManager.STREAM_MUSIC, 0);

		fbnPlayers = new FbnMediaPlayer[MAX_CHANELS];

		// Each player gets its index so the callbacks can report which channel started or stopped.
		for (int c = 0; c < MAX_CHANELS; c++) {
			fbnPlayers[c] = new FbnMediaPlayer(showLog, apkAudioMaxShortSize, c);
		}
	}


	/**
	 * Checks that fileName can be found, decoded and started, trying the expansion file first and
	 * the apk assets when NoObb is set, and returns false at the first step that fails. Besides
	 * its result it changes the static NoObb that AudioPlay relies on.
	 */
	public static boolean AudioChek(Context context, String fileName, int version) {
		ZipResourceFile expansionFile = null;

		Log.i("AudioCheck", "AudioChek start");

		AssetFileDescriptor afd = null;

		try {
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, version, 0);

			Log.i("AudioCheck", "PackgeName: " + context.getPackageName());
			Log.i("AudioCheck", "PackgeCodePath: " + context.getPackageCodePath());
			Log.i("AudioCheck","PackageVersion: " + version);
			Log.i("AudioCheck", "Test file name: " + fileName);

			if (expansionFile != null)
				afd = expansionFile.getAssetFileDescriptor(fileName);
			else {
				Log.i("AudioCheck", "Expfile is null!--------------");
				NoObb = true;
			}
		} catch (IOException e) {
			Log.i("AudioCheck", "Error open obb file!");
			e.printStackTrace();
		}

		if (NoObb)
			try {
				afd = context.getAssets().openFd(fileName);
			} catch (IOException e) {
				Log.i("AudioCheck", "Error open file in apk!");
				e.printStackTrace();
				// If the file is missing from the apk too, NoObb is reset so AudioPlay reads from
				// the expansion file again, when there is one.
				NoObb = expansionFile == null;
			}

		if (afd == null) {
			Log.i("AudioCheck", "Not find  test audio file!");
			return false;
		}

		// A temporary MediaPlayer prepares, starts and stops the file only to prove that it
		// decodes and plays.
		MediaPlayer player = new MediaPlayer();
		Log.i("AudioCheck", "Create mediaplayer");
		try {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());

		} catch (IllegalArgumentException e) {
			Log.i("AudioCheck", "Can't decode audio file!");
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			Log.i("AudioCheck", "Can't decode audio file!");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Log.i("AudioCheck", "Can't decode audio file!");
			e.printStackTrace();
			return false;
		}
		try {
			player.prepare();
			player.start();
			player.stop();
		} catch (IllegalStateException e) {
			Log.i("AudioCheck", "Can't play audio file!");
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Log.i("AudioCheck", "Can't play audio file!");
			e.printStackTrace();
			return false;
		}
		player.release();
		return true;
	}

	/**
	 * Maps a numeric key to a value of the current channel: 0 volume (0 to 100), 1 status code, 2
	 * position in ms, 5 channel count, 8 duration in ms, 10 player type code; any other key yields
	 * -1.
	 */
	public int AudioGetInt(int key) {
		int ret = -1;

		switch (key) {
			// volume
			case 0:
				ret = fbnPlayers[currentChannel].GetVolume();
				break;

			// status
			case 1:
				ret = fbnPlayers[currentChannel].GetStatus();
				break;

			// position
			case 2:
				ret = fbnPlayers[currentChannel].GetPosition();
				break;

			// channel count
			case 5:
				ret = MAX_CHANELS;
				break;

			// duration
			case 8:
				ret = fbnPlayers[currentChannel].GetDuration();
				break;

			// player type
			case 10:
				ret = fbnPlayers[currentChannel].GetTypePlayer();
				break;

			default:
				break;
		}

		return ret;
	}

	public void AudioPause() {
		fbnPlayers[currentChannel].Pause();
	}

	/**
	 * audioManagerType 0 picks the backend by file size, 1 forces SoundPool and 2 forces
	 * MediaPlayer. Returns 0 once the channel has accepted the file and -1 if opening or starting
	 * it threw; loading is asynchronous, so playback may begin later and is then reported through
	 * the started callback.
	 */
	public int AudioPlay(String assetsFile, boolean loop, int audioManagerType) {
		AssetFileDescriptor afd;
		try {
			if (NoObb) {
				Log.i(LOG_TAG, "AudioPlay from apk: " + assetsFile);
				afd = _context.getAssets().openFd(assetsFile);
			} else {
				Log.i(LOG_TAG, "AudioPlay from obb: " + assetsFile);
				afd = expansionFile.getAssetFileDescriptor(assetsFile);
			}

			fbnPlayers[currentChannel].Play(afd, loop, audioManagerType);
			// The players have taken what they need from the descriptor.
			afd.close();
			return 0;
		} catch (Exception ex) {
			Log.i(LOG_TAG, "AudioPlay is failed!");
			ex.printStackTrace();
			return -1;
		}
	}

	public void AudioResume() {
		fbnPlayers[currentChannel].Resume();
	}

	/**
	 * Key 0 sets the volume (values outside 0 to 100 are ignored), 2 seeks a MediaPlayer channel
	 * and 4 selects the channel; with 20 channels a val of 20 leaves currentChannel unchanged.
	 */
	public void AudioSetInt(int key, int val) {
		switch (key) {
			// volume
			case 0:
				fbnPlayers[currentChannel].SetVolume(val);
				break;

			// position
			case 2:
				fbnPlayers[currentChannel].SetPosition(val);
				break;

			// current channel
			case 4:
				if (val < MAX_CHANELS && val >= 0)
					currentChannel = val;
				break;

			default:
				break;
		}
	}

	/**
	 * The callbacks are static on FbnMediaPlayer, so one pair serves every channel and every
	 * manager and the last one set wins; players invoke them directly, so both must be set before
	 * any playback starts or stops.
	 */
	public void AudioSetOnStartedPlayback(OnStartedPlayback callback) {
		FbnMediaPlayer.startedPlayback = callback;
	}

	public void AudioSetOnStopedPlayback(OnStopedPlayback callback) {
		FbnMediaPlayer.stopedPlayback = callback;
	}

	public void AudioStop() {
		fbnPlayers[currentChannel].Stop();
	}
}
