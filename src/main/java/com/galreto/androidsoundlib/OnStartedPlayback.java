/*
 * Reports that a channel has started; in the tests the duration is in milliseconds (1500).
 */
package com.galreto.androidsoundlib;

/**
 * Told when a channel starts playing; type is 1 for SoundPool, 2 for MediaPlayer, offset
 * identifies the sound.
 */
public interface OnStartedPlayback {
	void onStarted(int channel, int duration, int type, long offset);
}
