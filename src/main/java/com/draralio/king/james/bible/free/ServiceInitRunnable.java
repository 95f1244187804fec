package com.draralio.king.james.bible.free;

/**
 * Posted by ReadHistoryTask once the history is read: trims the model's history, then sorts its
 * activities and tells the observers.
 */
final class ServiceInitRunnable implements Runnable {

    final ReadHistoryTask owner;
    
    ServiceInitRunnable(ReadHistoryTask task) {
        owner = task;
    }
    
    @Override
    public final void run() {
        // The history is trimmed before the activities are sorted by it.
        owner.host.trimHistory();
        owner.host.sortAndNotify();
    }
}
