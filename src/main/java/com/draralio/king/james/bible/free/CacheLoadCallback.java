package com.draralio.king.james.bible.free;

/**
 * Listener of a cache index that the loader has just delivered: its state changes go out as
 * STATUS_CHANGE broadcasts from the receiver's service.
 */
final class CacheLoadCallback implements CacheListener {
    private final AudioCacheService$AudioCacheLoaderReceiver receiver;

    CacheLoadCallback(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String key, CacheState status) {
        receiver.service.broadcastStatusChange(key, status);
    }
}
