package com.draralio.king.james.bible.free;

import android.media.MediaMetadataRetriever;

/**
 * The tags of a track as MediaMetadataRetriever reads them; a tag the track lacks is null.
 */
final class TrackInfo {
    /**
     * Each tag is null when the track lacks it. The dialog callbacks copy these values straight
     * into their fields.
     */
    private final String artist;
    private final String album;
    private final String year;
    private final String genre;

    TrackInfo(String artist, String album, String year, String genre) {
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.genre = genre;
    }

    /** Reads the tags from a retriever whose data source is set. */
    static TrackInfo from(MediaMetadataRetriever retriever) {
        // This makes four lookups on the same retriever. Releasing the retriever is left to the
        // caller.
        return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getGenre() {
        return genre;
    }
}
