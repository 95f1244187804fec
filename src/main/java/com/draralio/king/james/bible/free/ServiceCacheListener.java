package com.draralio.king.james.bible.free;

/**
 * Passes state changes of the service's cache index on as STATUS_CHANGE broadcasts.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String key, CacheState status) {
        // Every change is broadcast, repeats of the same state included, since nothing is filtered
        // here.
        service.broadcastStatusChange(key, status);
    }
}
