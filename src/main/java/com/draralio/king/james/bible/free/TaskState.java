package com.draralio.king.james.bible.free;

/**
 * State of one background job, such as loading or saving a playlist file or expanding a playlist.
 */
public enum TaskState {
	/**
	 * ordinal() and compareTo follow this declaration order, so reordering the states changes
	 * both.
	 */
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
