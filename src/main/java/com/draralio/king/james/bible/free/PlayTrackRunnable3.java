/*
 * Removes dialog 3 on Audio83622, stores the item and stream metadata via setTrackInfo and updates
 * the info view. It then sets showingTrackInfo, opens dialog 2 and finally calls
 * differsFromLastHtml with the item's URI.
 */
package com.draralio.king.james.bible.free;

final class PlayTrackRunnable3 implements Runnable {
    PlayTrackRunnable3(Audio83622 audio, AudioItem audioitem, StreamMetadata streammetadata) {
        activity = audio;
        item = audioitem;
        track = streammetadata;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, track);
        Audio83622.updateTrackInfoView(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.differsFromLastHtml(item.getUri());
    }

    final Audio83622 activity;
    final AudioItem item;
    final StreamMetadata track;
}
