/*
 * Sets up, at class load, four int tables keyed by enum ordinal for play order, playlist status,
 * player state and repeat mode; each listed constant gets a case number counting up from 1 within
 * its table, and unlisted ones stay 0.
 */
package com.draralio.king.james.bible.free;

/** map class for handling switch on play order, cache error, player state and repeat mode enum values */
final class SecondaryPlayModeSwitchMap {
	static final int[] playOrderMap = new int[PlaylistMode.values().length];
	static final int[] cacheErrorMap;
	static final int[] playerStateMap;
	static final int[] repeatModeMap;

	static {
		try {
			playOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }

		try {
			playOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }

		// Built only after playOrderMap is filled and sized by PlaylistStatus.values(), so
		// ERROR_EXPANDING always lands in range and reads back as 3.
		cacheErrorMap = new int[PlaylistStatus.values().length];
		try {
			cacheErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }

		try {
			cacheErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }

		try {
			cacheErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }

		playerStateMap = new int[PlayerState.values().length];
		// A failed lookup of one constant, raising NoSuchFieldError, is swallowed here so only
		// that slot stays 0; Preparing through Paused still map to 1 to 4 independently.
		try {
			playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }

		try {
			playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }

		try {
			playerStateMap[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }

		try {
			playerStateMap[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) { }

		repeatModeMap = new int[RepeatMode.values().length];
		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }

		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }

		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
	}
}
