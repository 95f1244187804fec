package com.draralio.king.james.bible.free;

import java.io.IOException;

import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of a track given by its uri (a file path or a web address) and hands them to the
 * listener.
 */
final class StreamInfoTask extends TrackInfoTask<String, TrackInfo> {
    private final TrackInfoListener4 listener;

    StreamInfoTask(TrackInfoListener4 listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException for a bad path, which is caught below
            // as a RuntimeException.
            retriever.setDataSource(params[0]);
            return TrackInfo.from(retriever);
        } catch (RuntimeException e) {
            // The retriever could not read the track: the listener gets null.
            return null;
        } finally {
            try {
                // Frees the retriever on both paths; the IOException that newer API levels declare
                // here is ignored.
                retriever.release();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        // info is null when the tags could not be read, so the listener has to handle null.
        listener.onTrackInfo(info);
    }
}
