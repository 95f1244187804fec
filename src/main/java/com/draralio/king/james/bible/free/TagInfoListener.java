package com.draralio.king.james.bible.free;

/**
 * Takes the tags read from one of Audio83616's assets or files and shows them in the track info
 * dialog.
 */
final class TagInfoListener implements TrackInfoListener4 {
	final Audio83616 activity;
	final AudioItem item;

	TagInfoListener(Audio83616 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed first, so it is never left open under the info dialog.
		activity.removeDialog(3);
		Audio83616.clearTrackInfoItem(activity);
		activity.trackInfoTitle = item.getTitle();
		// No tags still opens the dialog, with blank artist, album and year.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// Blanked so shoutcast text from an earlier stream item doesn't carry over.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio83616.resetTrackInfoScrollY(activity);
		// This is set before showDialog(2), so the flag is already true while the dialog is built.
		activity.showingTrackInfo = true;
		Audio83616.clearTrackInfoTask(activity);
		activity.showDialog(2);
	}
}
