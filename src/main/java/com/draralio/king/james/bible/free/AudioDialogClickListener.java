/*
 * Any click on the dialog, whatever the button index, clears Audio83625's showingTrackInfo flag,
 * marking the track-info dialog closed.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class AudioDialogClickListener implements DialogInterface.OnClickListener {
    final Audio83625 audio;
    AudioDialogClickListener(Audio83625 activity) { audio = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
