/*
 * Plays one channel's audio either through the SoundPool shared by all channels or through a
 * MediaPlayer of its own, and tracks state, position and volume itself. Play stops the current
 * sound, picks a backend, then loads asynchronously; the MediaPlayer prepared listener or the
 * SoundPool load-complete listener starts playback, sets PLAYBACK, starts the spTimer position
 * loop and fires the static started callback. Pause, Resume, Stop, SetVolume and SetPosition act
 * on whichever backend playerType names, and Stop and MediaPlayer completion fire the stopped
 * callback. The static members (sp, both callbacks, the loading map and MAX_SHORT_SIZE) are shared
 * by every channel.
 */
package com.galreto.androidsoundlib;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

	public class FbnMediaPlayer {
		/**
		 * Byte length above which Play type 0 uses MediaPlayer; static, so each constructor
		 * overwrites it for all channels.
		 */
		private static int MAX_SHORT_SIZE;
		private static final String LOG_TAG = "androidsoundlib";

		public static OnStartedPlayback startedPlayback;
		public static OnStopedPlayback stopedPlayback;
		public static SoundPool sp;
		// The channel that loaded each sound still loading in sp, by sound id.
		private static final SparseArray<FbnMediaPlayer> loadingPlayers = new SparseArray<FbnMediaPlayer>();

		private int Channel;
		private boolean showLog;
		/**
		 * Milliseconds since playback started, excluding time spent paused, as computed by
		 * spTimer.
		 */
		private int position;
		/**
		 * Start offset of the file within its descriptor; it serves as the sound's identity in
		 * logs, callbacks and GetFileHash, and tells Play whether SoundPool already holds the same
		 * file.
		 */
		private long offSet;
		/**
		 * Wall-clock start of playback; Resume shifts it forward by the pause length. E.g. start
		 * at 1000, pause at 3000, resume at 5000 moves it to 3000, so at 6000 position reads 3000.
		 */
		private long initTimer;
		private long pauseTimer;
		private int volume;
		private int duration;
		/**
		 * Length in ms after which spTimer stops a non-looping SoundPool sound; each start adds
		 * duration to it and Stop resets it to 0.
		 */
		private int timecicle;
		private boolean isLoop;
		// soundID is the id of the sound loaded in sp; streamID is the stream that sp.play
		// returned for it, which pause, resume, volume and stop act on.
		private int soundID;
		private int streamID;

		private int mediaPlayerPausePosition;
		private MediaPlayer mediaPlayer;

		private Handler handler;
		private LoadCompleteListener spLoadListener;

		private StatePlayer playerState = StatePlayer.STOP;
		private TypePlayer playerType;

		/**
		 * Reposts itself every millisecond while PLAYBACK, updating position and stopping a
		 * non-looping SoundPool sound once position reaches timecicle, since SoundPool has no
		 * completion event. On STOP it zeroes the counters and ends; in PAUSE the loop simply ends
		 * until Resume posts it again.
		 */
		final Runnable spTimer = new Runnable() {
			public void run() {
				position = (int) (System.currentTimeMillis() - initTimer);

				if (playerType == TypePlayer.SOUNDPOOL
						&& position >= timecicle && !isLoop)
					Stop();

				if (playerState == StatePlayer.PLAYBACK)
					handler.postDelayed(spTimer, 1);
				else if (playerState == StatePlayer.STOP) {
					position = 0;
					timecicle = 0;
				}
			}
		};

		public enum TypePlayer {
			SOUNDPOOL, MEDIAPLAYER
		}

		public enum StatePlayer {
			PREPARE, PLAYBACK, STOP, PAUSE, FAILED
		}

		/**
		 * Starts the prepared MediaPlayer from 0 with loop and volume applied, then marks
		 * PLAYBACK, restarts the position clock and fires the started callback with the duration.
		 */
		private class PreparedListener implements OnPreparedListener {
			@Override
			public void onPrepared(MediaPlayer mp) {

				duration = mediaPlayer.getDuration();

				timecicle += duration;

				mediaPlayer.seekTo(0);

				if (isLoop)
					mediaPlayer.setLooping(isLoop);
				// volume is 0 to 100 while MediaPlayer takes 0.0 to 1.0, so 50 becomes 0.5 on both
				// sides.
				mediaPlayer.setVolume(volume / 100.0f, volume / 100.0f);
				mediaPlayer.start();
				playerState = StatePlayer.PLAYBACK;
				initTimer = System.currentTimeMillis();
				handler.post(spTimer);
				startedPlayback.onStarted(Channel, duration,
						GetTypePlayer(), offSet);

				if (showLog) {
					Log.i(LOG_TAG, "MP play sound Id: " + offSet + " Channel: "
							+ Channel + " Loop: " + isLoop);
				}
			}

		}

		/**
		 * Every load sets this listener on the shared sp, so the channel that loaded last receives
		 * the event and hands it to the channel that loaded that sound.
		 */
		private class LoadCompleteListener implements
				SoundPool.OnLoadCompleteListener {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				FbnMediaPlayer loader = loadingPlayers.get(sampleId);
				// The entry is removed before forwarding, so the receiving listener finds no entry
				// and handles the event itself, and each sound id is handled once.
				loadingPlayers.remove(sampleId);
				if (loader != null && loader != FbnMediaPlayer.this) {
					loader.spLoadListener.onLoadComplete(soundPool, sampleId, status);
					return;
				}

				// A non-zero status means the sound could not be loaded.
				if (status != 0) {
					playerState = StatePlayer.FAILED;
					return;
				}

				timecicle += duration;

				// A loop argument of -1 repeats forever and 0 plays once.
				if (isLoop)
					streamID = sp.play(soundID, volume / 100.0f, volume / 100.0f, 0, -1,
							1.0f);
				else
					streamID = sp.play(soundID, volume / 100.0f, volume / 100.0f, 0, 0,
							1.0f);

				initTimer = System.currentTimeMillis();
				handler.post(spTimer);
				startedPlayback.onStarted(Channel, duration,
						GetTypePlayer(), offSet);
				playerState = StatePlayer.PLAYBACK;

				if (showLog) {
					Log.i(LOG_TAG, "SP play sound Id: " + offSet + " Channel: "
							+ Channel + " Loop: " + isLoop);
				}
			}

		}

		/**
		 * MediaPlayer reports completion only for non-looping playback; the player is released and
		 * nulled so the next Play builds a new one, then stopped is reported.
		 */
		private class CompletionListener implements OnCompletionListener {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}

				stopedPlayback.onStoped(Channel,
						GetTypePlayer(), offSet);

				playerState = StatePlayer.STOP;
				timecicle = 0;
				position = 0;

				if (showLog) {
					Log.i(LOG_TAG, "MP stop Id: " + offSet + " Channel: "
							+ Channel);
				}
			}
		}

		/**
		 * Returning false lets MediaPlayer go on to call the completion listener, which releases
		 * the player and reports stopped.
		 */
		private class ErrorListener implements OnErrorListener {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (showLog) {
					Log.i(LOG_TAG, "MP is failed Id: " + offSet + " Channel: "
							+ Channel);
				}

				playerState = StatePlayer.FAILED;
				return false;
			}
		}

		public FbnMediaPlayer(boolean showLog, int apkAudioMaxShortSize,
				int channel) {
			Channel = channel;
			this.showLog = showLog;
			position = 0;
			offSet = 0;
			mediaPlayer = null;
			volume = 100;
			MAX_SHORT_SIZE = apkAudioMaxShortSize;
			spLoadListener = new LoadCompleteListener();
			// The no-argument Handler binds to the constructing thread's looper, so spTimer runs
			// there and players must be built on a thread that has one, such as the main thread.
			handler = new Handler();

			if (this.showLog) {
				Log.i(LOG_TAG, "Create FbnMediaPlayer for channel: "
						+ Channel);
			}
		}

		/**
		 * Registers this channel's listener on the shared sp, frees this channel's previous sound
		 * and queues the load; playback begins in onLoadComplete. Recording the id in
		 * loadingPlayers lets whichever listener is registered when the load finishes route the
		 * event back here.
		 */
		private void LoadToSoundPool(AssetFileDescriptor afd) {

			sp.setOnLoadCompleteListener(spLoadListener);

			if (soundID > 0) {
				sp.unload(soundID);
				soundID = 0;
			}

			try {
				soundID = sp.load(afd, 1);
				loadingPlayers.put(soundID, this);

				playerState = StatePlayer.PREPARE;

				if (showLog) {
					Log.i(LOG_TAG, "SP load sound Id: " + offSet + ", Channel: "
							+ Channel);
				}
			} catch (Exception e) {
				soundID = 0;

				playerState = StatePlayer.FAILED;
				if (showLog) {
					Log.i(LOG_TAG, "SP is failed Id: " + offSet + ", Channel: "
							+ Channel);
				}
			}
		}

		/**
		 * SoundPool cannot report a length, so a temporary MediaPlayer is prepared synchronously
		 * on the same descriptor to read it. A -1 result makes timecicle -1, so spTimer stops a
		 * non-looping sound on its first tick.
		 */
		private int SoundPoolGetDuration(AssetFileDescriptor afd) {
			int spDuration;

			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				player.prepare();
				spDuration = player.getDuration();
				player.release();
			} catch (Exception e) {
				player.release();
				spDuration = -1;
			}
			return spDuration;
		}

		public int GetDuration() {
			return duration;
		}

		public long GetFileHash() {
			return offSet;
		}

		public int GetPosition() {
			return position;
		}

		/**
		 * Codes: 0 stopped, 1 playing, 2 paused, 3 failed, 4 preparing.
		 */
		public int GetStatus() {
			int ret = 0;

			if (playerState == StatePlayer.PLAYBACK)
				ret = 1;
			else if (playerState == StatePlayer.PAUSE)
				ret = 2;
			else if (playerState == StatePlayer.STOP)
				ret = 0;
			else if (playerState == StatePlayer.FAILED)
				ret = 3;
			else if (playerState == StatePlayer.PREPARE)
				ret = 4;

			return ret;
		}

		/**
		 * Returns -1 until a Play has chosen a backend.
		 */
		public int GetTypePlayer() {
			int ret = -1;

			if (playerType == TypePlayer.SOUNDPOOL)
				ret = 1;
			else if (playerType == TypePlayer.MEDIAPLAYER)
				ret = 2;

			return ret;
		}

		public int GetVolume() {
			return volume;
		}

		public void Pause() {
			if (playerType == TypePlayer.MEDIAPLAYER) {
				if (mediaPlayer != null && playerState == StatePlayer.PLAYBACK) {
					mediaPlayer.pause();
					// Read after pausing so Resume can seek back to this spot.
					mediaPlayerPausePosition = mediaPlayer.getCurrentPosition();
					pauseTimer = System.currentTimeMillis();
					playerState = StatePlayer.PAUSE;

					if (showLog) {
						Log.i(LOG_TAG, "MP pause Id: " + offSet + " Channel: "
								+ Channel + " Loop: " + isLoop);
					}
				}
			} else {
				if (sp != null) {
					if (playerState == StatePlayer.PLAYBACK) {
						sp.pause(streamID);
						pauseTimer = System.currentTimeMillis();
						playerState = StatePlayer.PAUSE;

						if (showLog) {
							Log.i(LOG_TAG, "SP pause Id: " + offSet + " Channel: "
									+ Channel + " Loop: " + isLoop);
						}
					}
				}
			}
		}

		/**
		 * Type 0 sends files longer than MAX_SHORT_SIZE to MediaPlayer, e.g. 60000 bytes with the
		 * default 50000, and shorter ones to SoundPool. Types 1 and 2 force a backend; any other
		 * value keeps the backend of the previous call, or SoundPool on the first call.
		 */
		public void Play(AssetFileDescriptor afd, boolean loop, int playerType) {
			isLoop = loop;

			// Runs while the previous backend is still selected, so it halts whatever this channel
			// was playing before the type changes.
			Stop();

			switch (playerType) {
			// choose by file size
			case 0:
				if (afd.getLength() > MAX_SHORT_SIZE)
					this.playerType = TypePlayer.MEDIAPLAYER;
				else
					this.playerType = TypePlayer.SOUNDPOOL;
				break;
			case 1:
				this.playerType = TypePlayer.SOUNDPOOL;
				break;
			case 2:
				this.playerType = TypePlayer.MEDIAPLAYER;
				break;
			}

			if (this.playerType == TypePlayer.MEDIAPLAYER) {
				if (afd == null)
					Log.i(LOG_TAG, "Fd is Null!");
				offSet = afd.getStartOffset();
				// A stopped player is released here before a new one is made; completion will
				// already have set it to null.
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				mediaPlayer = new MediaPlayer();

				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(new PreparedListener());
				mediaPlayer.setOnCompletionListener(new CompletionListener());
				mediaPlayer.setOnErrorListener(new ErrorListener());

				try {
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					mediaPlayer.prepareAsync();

					playerState = StatePlayer.PREPARE;

					if (showLog) {
						Log.i(LOG_TAG, "MP load Id: " + offSet + ", Channel: "
								+ Channel);
					}
				} catch (Exception e) {
					playerState = StatePlayer.FAILED;
				}
			} else {
				// An unchanged start offset is taken to mean the same file; when its sound id is
				// still held it is replayed at once without reloading, and this path does not fire
				// the started callback.
				if (afd.getStartOffset() != offSet) {
					offSet = afd.getStartOffset();
					duration = SoundPoolGetDuration(afd);
					LoadToSoundPool(afd);
				} else if (soundID > 0) {
					timecicle += duration;

					if (isLoop)
						streamID = sp.play(soundID, volume / 100.0f, volume / 100.0f, 0,
								-1, 1.0f);
					else
						streamID = sp.play(soundID, volume / 100.0f, volume / 100.0f, 0,
								0, 1.0f);

					initTimer = System.currentTimeMillis();
					handler.post(spTimer);
					playerState = StatePlayer.PLAYBACK;

					if (showLog) {
						Log.i(LOG_TAG, "SP play Id: " + offSet + " Channel: "
								+ Channel + " Loop: " + isLoop);
					}
				} else {
					// Same offset but the sound was unloaded, e.g. by Stop, so it is loaded again.
					duration = SoundPoolGetDuration(afd);
					LoadToSoundPool(afd);
				}
			}
		}

		public void Resume() {
			if (playerType == TypePlayer.MEDIAPLAYER) {
				if (mediaPlayer != null && playerState == StatePlayer.PAUSE) {
					// Restores the position saved by Pause before restarting.
					mediaPlayer.seekTo(mediaPlayerPausePosition);
					mediaPlayer.start();
					initTimer += System.currentTimeMillis() - pauseTimer;
					handler.post(spTimer);
					playerState = StatePlayer.PLAYBACK;

					if (showLog) {
						Log.i(LOG_TAG, "MP resume Id: " + offSet + " Channel: "
								+ Channel + " Loop: " + isLoop);
					}
				}
			} else {
				if (sp != null && playerState == StatePlayer.PAUSE) {
					sp.resume(streamID);
					initTimer += System.currentTimeMillis() - pauseTimer;
					handler.post(spTimer);
					playerState = StatePlayer.PLAYBACK;

					if (showLog) {
						Log.i(LOG_TAG, "SP resume Id: " + offSet + " Channel: "
								+ Channel + " Loop: " + isLoop);
					}
				}
			}
		}

		/**
		 * SoundPool channels ignore this; position keeps counting from initTimer, which a seek
		 * does not change.
		 */
		public void SetPosition(int val) {
			if (playerType == TypePlayer.MEDIAPLAYER && mediaPlayer != null) {
				mediaPlayer.seekTo(val);
			}
		}

		public void SetVolume(int val) {
			// Out-of-range or unchanged values do nothing; a new value is stored even with no
			// active stream and is used at the next start.
			if (val <= 100 && val >= 0 && volume != val) {
				
				if (showLog) {
					Log.i(LOG_TAG, "Change volume for Channel:" + Channel + " from " + volume + " to "+ val);
				}
				
				volume = val;
				if (playerType == TypePlayer.MEDIAPLAYER) {
					if (mediaPlayer != null)
						mediaPlayer.setVolume(volume / 100.0f, volume / 100.0f);
				}

				else if (sp != null)
					sp.setVolume(streamID, volume / 100.0f, volume / 100.0f);
			}

		}

		/**
		 * The counters always reset, but the backend is stopped and the stopped callback fired
		 * only while playing or paused, so stopping an idle or preparing channel is silent.
		 * SoundPool sounds are unloaded, so the next Play of the same file reloads it.
		 */
		public void Stop() {
			timecicle = 0;
			position = 0;
			if (playerType == TypePlayer.MEDIAPLAYER) {
				if (mediaPlayer != null
						&& (playerState == StatePlayer.PLAYBACK || playerState == StatePlayer.PAUSE)) {
					mediaPlayer.stop();
					stopedPlayback.onStoped(Channel,
							GetTypePlayer(), offSet);
					playerState = StatePlayer.STOP;

					if (showLog) {
						Log.i(LOG_TAG, "MP stopped Id: " + offSet + " Channel: "
								+ Channel);
					}
				}
			} else {
				if (sp != null
						&& (playerState == StatePlayer.PLAYBACK || playerState == StatePlayer.PAUSE)) {
					sp.stop(streamID);
					sp.unload(soundID);
					soundID = 0;
					stopedPlayback.onStoped(Channel,
							GetTypePlayer(), offSet);
					playerState = StatePlayer.STOP;

					if (showLog) {
						Log.i(LOG_TAG, "SP stopped Id: " + offSet + " Channel: "
								+ Channel);
					}
				}
			}
		}
	}
