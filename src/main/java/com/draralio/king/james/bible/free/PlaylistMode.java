package com.draralio.king.james.bible.free;

/**
 * Order in which a playlist is played: as listed, or shuffled.
 */
public enum PlaylistMode {
	SEQUENTIAL,
	SHUFFLE
}
