/*
 * Shows dialog 2 for an item with no extra metadata. Dialog 3 is removed, old info is cleared and
 * reset, the title and description are taken from the item, and the other fields are blanked.
 */
package com.draralio.king.james.bible.free;

final class PlayNewTrackRunnable implements Runnable {
    PlayNewTrackRunnable(Audio83622 audio, AudioItem audioitem) {
        activity = audio;
        item = audioitem;
    }

    public final void run() {
        activity.removeDialog(3);
        Audio83622.clearTrackInfo(activity);
        Audio83622.resetInfoState(activity);
        activity.trackTitle = item.getTitle();
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackShoutcast = "";
        activity.trackDescription = item.getDescription();
        // Every field is assigned before updateTrackInfoView is called.
        Audio83622.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audio83622 activity;
    final AudioItem item;
}
