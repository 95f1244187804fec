package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// DialogConfirmListener: used when the user clicks a dialog button
final class DialogConfirmListener implements DialogInterface.OnClickListener {
    
    // Our instance data
    final Audio83623 host;
    
    // Constructor
    DialogConfirmListener(Audio83623 host) {
        this.host = host;
    }

    /**
     * Any button press dismisses the info state, whatever the button id.
     */
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        host.showingTrackInfo = false;
    }
}
