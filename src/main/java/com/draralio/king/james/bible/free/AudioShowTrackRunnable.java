/*
 * Replaces dialog 3 with dialog 2 for an item and its stream metadata: the info is set from both,
 * the showing flag is raised before the dialog opens, and the item's URI goes to isNewHtml last.
 */
package com.draralio.king.james.bible.free;

final class AudioShowTrackRunnable implements Runnable {
    final Audio83625 audio;
    final AudioItem item;
    final StreamMetadata trackInfo;
    AudioShowTrackRunnable(Audio83625 activity, AudioItem audioItem, StreamMetadata info) {
        audio = activity;
        item = audioItem;
        trackInfo = info;
    }
    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, trackInfo);
        audio.clearTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewHtml(item.getUri());
    }
}
