/*
 * A click on any dialog button, whatever its index, clears Audio83624's showingTrackInfo flag,
 * marking the track-info dialog as no longer shown.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class AudioClickFlagListener implements DialogInterface.OnClickListener {
    final Audio83624 audio;
    AudioClickFlagListener(Audio83624 activity) { audio = activity; }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
