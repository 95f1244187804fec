package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// TaskCancelListener: gets called when the user cancels this dialog
final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
    
    // Our instance data
    final Audio83623 host;
    
    // Constructor
    TaskCancelListener3(Audio83623 host) {
        this.host = host;
    }

    /**
     * Nothing happens when no task is pending.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        
        // Cancel any pending task
        if (host.pendingTask != null) {
            // The task is interrupted, then its state and fields are cleared and dialog 3 is
            // removed.
            host.pendingTask.cancel(true);
            host.resetTrackInfoState();
            host.clearTrackInfoFields();
            host.removeDialog(3);
        }
    }
}
