package com.draralio.king.james.bible.free;

/**
 * What the server of a live stream reports about it: its status, its listeners, its bitrate and
 * the title of the song being played. MetadataFetchTask reads it from the server's status page.
 */
final class StreamMetadata {
    // Stands for "nothing reported"; the screens compare with it by identity.
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    /**
     * All fields are final; an instance never changes after it is built.
     */
    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    // The arguments come in the order of the fields on the status line.
    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * Always the same instance; a new object built with the same values is a different one to ==
     * checks.
     */
    static StreamMetadata empty() {
        return EMPTY;
    }

    /** 1 while the source is connected to the server, 0 otherwise. */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    /** In kbit/s. */
    int getBitrate() {
        return bitrate;
    }

    /**
     * The shared empty instance holds an empty string here, not null.
     */
    String getSongTitle() {
        return songTitle;
    }
}
