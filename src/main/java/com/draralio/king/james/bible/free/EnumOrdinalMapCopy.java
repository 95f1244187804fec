/*
 * Fills four int tables, each sized by its enum's values().length so every ordinal is in range,
 * with case numbers from 1 upward; unlisted constants keep the default 0. Each store has its own
 * try that swallows NoSuchFieldError, so a constant missing at run time leaves its slot 0 while
 * the others still load. For example REPEAT_MODE[ALL_TRACKS.ordinal()] is 3.
 */
package com.draralio.king.james.bible.free;

/**
 * Ordinal-to-case tables used by the switch statements over the playback enums.
 */
final class EnumOrdinalMapCopy {
	/**
	 * Created by this field initializer, which runs before the static block, so the block can
	 * index it directly.
	 */
	static final int[] SHUFFLE_MODE = new int[PlaylistMode.values().length];
	static final int[] CACHE_FILE_ERROR;
	static final int[] PLAYER_STATE;
	static final int[] REPEAT_MODE;

	static {
		try {
			SHUFFLE_MODE[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			SHUFFLE_MODE[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		CACHE_FILE_ERROR = new int[PlaylistStatus.values().length];
		try {
			CACHE_FILE_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			CACHE_FILE_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			CACHE_FILE_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		PLAYER_STATE = new int[PlayerState.values().length];
		try {
			PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		REPEAT_MODE = new int[RepeatMode.values().length];
		try {
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
