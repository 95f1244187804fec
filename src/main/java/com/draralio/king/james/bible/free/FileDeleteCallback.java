package com.draralio.king.james.bible.free;

/**
 * Result of deleting a cached file: on success the entry is marked as not downloaded and ready
 * again and DELETED goes out; otherwise ERROR with a message.
 */
final class FileDeleteCallback {
    private final AudioCacheService service;
    private final String url;
    private final String filePath;

    FileDeleteCallback(AudioCacheService service, String url, String filePath) {
        this.service = service;
        this.url = url;
        this.filePath = filePath;
    }

    /**
     * Gets the result of File.delete, which is also false when the file was already gone.
     */
    void onDeleteFinished(boolean deleted) {
        if (deleted) {
            // The exists flag and READY state are reset before DELETED goes out, so receivers see
            // the new state.
            service.setExists(url, false);
            service.setStatus(url, CacheState.READY);
            service.broadcastDeleted(url, filePath);
        } else {
            service.broadcastErrorMessage(filePath, "Could not delete " + filePath);
        }
    }
}
