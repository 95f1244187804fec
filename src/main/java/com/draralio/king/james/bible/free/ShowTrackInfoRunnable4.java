/*
 * Shows track info for one item using only its title and description. It removes dialog 3, runs
 * two player steps, blanks the artist, album, year and shoutcast fields, marks track info as shown
 * and opens dialog 2.
 */
package com.draralio.king.james.bible.free;

final class ShowTrackInfoRunnable4 implements Runnable {
	final Audio83644 player;

	final AudioItem item;

	ShowTrackInfoRunnable4(Audio83644 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run() {
		player.removeDialog(3);

		Audio83644.access$5000(player);

		Audio83644.access$5300(player);

		player.trackInfoTitle = item.getTitle();

		// Blanking these fields clears any values left over from an earlier item.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";

		player.trackInfoShoutcast = "";
		player.trackInfoDescription = item.getDescription();

		Audio83644.access$4600(player);
		player.showingTrackInfo = true;
		player.showDialog(2);
	}
}
