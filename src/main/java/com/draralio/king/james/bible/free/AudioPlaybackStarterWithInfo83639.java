/*
 * Runnable that closes the loading dialog and fills the track-info fields from an AudioItem and
 * its StreamMetadata via applyTrackInfo. It then resets the scroll and shows DIALOG_TRACK_INFO.
 */
package com.draralio.king.james.bible.free;

final class AudioPlaybackStarterWithInfo83639 implements Runnable {
    final Audio83639 audio;
    final AudioItem item;
    final StreamMetadata track;

    AudioPlaybackStarterWithInfo83639(Audio83639 audio, AudioItem item, StreamMetadata track) {
        this.audio = audio;
        this.item = item;
        this.track = track;
    }

    @Override
    public void run() {
        audio.removeDialog(Audio83639.DIALOG_TRACK_INFO_LOADING);
        Audio83639.applyTrackInfo(audio, item, track);
        Audio83639.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(Audio83639.DIALOG_TRACK_INFO);
        // Called last, after the dialog is requested; its boolean result is not used here.
        Audio83639.differsFromLastHtml(audio, item.getUri());
    }
}
