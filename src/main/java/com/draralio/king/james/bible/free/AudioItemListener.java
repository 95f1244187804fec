/*
 * Receives playback callbacks for one AudioItem on behalf of an Audio83644 player. Loaded metadata
 * is passed on together with that item, and error codes -3 and -1 store the reported media URL on
 * the player.
 */
package com.draralio.king.james.bible.free;

final class AudioItemListener implements PlaybackListener {
	final Audio83644 player;

	final AudioItem item;

	AudioItemListener(Audio83644 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(StreamMetadata metadata) {
		Audio83644.access$3700(player, item, metadata);
	}

	@Override
	public final void onError(String mediaUrl, int errorCode) {
		// Any other code, including 0 or an unknown value, is ignored and leaves the player
		// untouched.
		switch (errorCode) {
			case -3:
			case -1:
				player.lastMetadataHtml = mediaUrl;
				break;
			default:
				break;
		}
	}
}
