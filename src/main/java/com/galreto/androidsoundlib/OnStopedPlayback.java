/*
 * Pairs with OnStartedPlayback: a stop repeats the start's channel, type and offset.
 */
package com.galreto.androidsoundlib;

/**
 * Told when a channel stops or its sound ends.
 */
public interface OnStopedPlayback {
	void onStoped(int channel, int type, long offset);
}
