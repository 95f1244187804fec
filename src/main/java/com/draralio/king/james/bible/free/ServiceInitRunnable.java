package com.draralio.king.james.bible.free;

/**
 * Refreshes the host's view and then hides the loading indicator.
 */
final class ServiceInitRunnable implements Runnable {

    final ReadHistoryTask owner;
    
    ServiceInitRunnable(ReadHistoryTask task) {
        owner = task;
    }
    
    @Override
    public final void run() {
        // The view is updated before the loading indicator is hidden.
        owner.host.updateView();
        owner.host.hideLoading();
    }
}
