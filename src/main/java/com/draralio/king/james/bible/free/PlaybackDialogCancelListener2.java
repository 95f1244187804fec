package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// PlaybackDialogCancelListener: Called when the track info dialog is cancelled
final class PlaybackDialogCancelListener2 implements DialogInterface.OnCancelListener {
    
    // Our instance data
    final Audio83623 host;
    
    // Constructor
    PlaybackDialogCancelListener2(Audio83623 host) {
        this.host = host;
    }

    /**
     * Clearing the flag keeps the dialog from being treated as still showing.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Forget we're showing the track info
        host.showingTrackInfo = false;
    }
}
