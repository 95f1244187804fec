/*
 * On Audio83626, replaces dialog 3 with dialog 2 for one item: it applies the metadata, refreshes
 * the track views, sets the showing flag before opening dialog 2, and finally passes the item's
 * URI to isNewHtml.
 */
package com.draralio.king.james.bible.free;

final class AudioFileShowTrackRunnable implements Runnable {
    final Audio83626 audio;
    final AudioItem item;
    final StreamMetadata trackInfo;
    AudioFileShowTrackRunnable(Audio83626 activity, AudioItem audioItem, StreamMetadata info) {
        audio = activity;
        item = audioItem;
        trackInfo = info;
    }
    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.applyTrackInfo(item, trackInfo);
        Audio83626.updateTrackViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isNewHtml(item.getUri());
    }
}
