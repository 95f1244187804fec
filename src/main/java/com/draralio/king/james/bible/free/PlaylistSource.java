package com.draralio.king.james.bible.free;

/**
 * Where a playlist comes from; AUTOMATIC is one built by its screen from the track resources.
 */
public enum PlaylistSource {
	AUTOMATIC
}
