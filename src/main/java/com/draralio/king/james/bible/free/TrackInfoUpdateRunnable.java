package com.draralio.king.james.bible.free;

/**
 * Applies a track-info result that carries only the item itself: title and description come from the item,
 * every other field is blanked, then dialog 2 opens.
 */
final class TrackInfoUpdateRunnable implements Runnable {
    TrackInfoUpdateRunnable(Audio83621 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    public final void run() {
        // Dialog 3 is removed first so it never stays open under dialog 2.
        activity.removeDialog(3);
        Audio83621.access$5000(activity);
        Audio83621.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio83621.access$4600(activity);
        // Set before showDialog so state reflects the open dialog.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio83621 activity;
    final AudioItem item;
}
