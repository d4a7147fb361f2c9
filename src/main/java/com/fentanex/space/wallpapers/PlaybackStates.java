/*
 * Lists the four states a playback can be in.
 */
package com.fentanex.space.wallpapers;

public final class PlaybackStates
{
	enum State
	{
		Stopped,
		Preparing,
		Playing,
		Paused
	}
}
