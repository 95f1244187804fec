/*
 * On cancelling a dialog while a track-info task is set, it cancels that task with interruption
 * allowed. It clears the task and pending item through the activity's helpers and removes
 * DIALOG_TRACK_INFO_LOADING.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadCancelListener83639 implements DialogInterface.OnCancelListener {
        final Audio83639 audio;

        LoadCancelListener83639(Audio83639 audio) {
                this.audio = audio;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // With no task set, the cancel is ignored.
            if (audio.infoTask != null) {
                audio.infoTask.cancel(true);
                Audio83639.clearInfoTask(audio);
                Audio83639.clearTrackInfoItem(audio);
                audio.removeDialog(Audio83639.DIALOG_TRACK_INFO_LOADING);
            }
        }
}
