/*
 * Clears Audio83637's showingTrackInfo on any click on the dialog it is attached to; which button
 * was pressed is not checked.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogOkListener8 implements DialogInterface.OnClickListener {
    final Audio83637 activity;

    DialogOkListener8(Audio83637 audio83637) {
        this.activity = audio83637;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
