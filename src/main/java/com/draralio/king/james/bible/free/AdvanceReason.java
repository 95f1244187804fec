package com.draralio.king.james.bible.free;

/**
 * Why a playlist moves to its next track: the user asked for it, or the track came to its end.
 */
public enum AdvanceReason {
	/**
	 * Used when the next button pages a list that is not the one playing.
	 */
	MANUAL,
	TRACK_ENDED
}
