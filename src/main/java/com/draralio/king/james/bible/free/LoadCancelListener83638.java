/*
 * On cancelling a dialog while a track-info task is set, it cancels that task with interruption
 * allowed. It then clears infoTask and pendingItem and removes dialog 3.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadCancelListener83638 implements DialogInterface.OnCancelListener {
        final Audio83638 audio;

        LoadCancelListener83638(Audio83638 audio) {
                this.audio = audio;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // With no task set, the cancel does nothing at all.
            if (audio.infoTask != null) {
                audio.infoTask.cancel(true);
                audio.infoTask = null;
                audio.pendingItem = null;
                audio.removeDialog(3);
            }
        }
}
