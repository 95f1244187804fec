/*
 * Clears the activity's showingTrackInfo flag when a dialog using this listener is cancelled, for
 * example with the back key.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class Audio83666CancelListener implements DialogInterface.OnCancelListener
{
    final Audio83666 audio;
    
    Audio83666CancelListener(final Audio83666 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.audio.showingTrackInfo = false;
    }
}
