/*
 * Receives the result of a track info lookup for one item and fills the player's track info
 * fields. Artist, album and year come from the result, or are blanked when it is null, while title
 * and description always come from the item. It then marks track info as shown and opens dialog 2.
 */
package com.draralio.king.james.bible.free;

final class TrackInfoUpdater645 implements TrackInfoListener4 {
	final Audio83645 player;

	final AudioItem item;

	TrackInfoUpdater645(Audio83645 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo track) {
		player.removeDialog(3);

		Audio83645.access$5000(player);

		player.trackInfoTitle = item.getTitle();

		// A null result still opens the dialog, with those three fields empty.
		if (track != null) {
			player.trackInfoArtist = track.getArtist();
			player.trackInfoAlbum = track.getAlbum();
			player.trackInfoYear = track.getYear();
		} else {
			player.trackInfoArtist = "";
			player.trackInfoAlbum = "";
			player.trackInfoYear = "";
		}

		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();

		Audio83645.access$4600(player);
		player.showingTrackInfo = true;
		// Here access$5300 runs after the fields are set, whereas ShowTrackInfoRunnable645 calls
		// it before them.
		Audio83645.access$5300(player);
		player.showDialog(2);
	}
}
