package com.draralio.king.james.bible.free;

/**
 * State of AudioService's player. Its name goes out in the STATE_CHANGED broadcast
 * (extra.STATE) and comes back through PlayerState.valueOf in the screens' receivers.
 */
public enum PlayerState {
	/**
	 * Names travel in broadcasts, so renaming one must change sender and receivers together.
	 */
	Preparing,
	Playing,
	Paused,
	Stopped
}
