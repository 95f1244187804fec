package com.draralio.king.james.bible.free;

/**
 * Status of a playlist manager, kept in its shared preferences by name and sent as the STATUS
 * extra of its broadcasts.
 */
public enum PlaylistStatus {
	/**
	 * Statuses are saved by name, so renaming a constant breaks statuses already saved.
	 */
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_LOADING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
