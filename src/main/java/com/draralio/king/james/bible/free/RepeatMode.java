package com.draralio.king.james.bible.free;

/**
 * Whether playback repeats nothing, the current track, or the whole playlist.
 */
public enum RepeatMode {
	OFF,
	ONE_TRACK,
	ALL_TRACKS
}
