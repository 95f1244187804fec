/*
 * Removes Audio83641's progress dialog and shows a long toast saying track info could not be
 * fetched.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorToast5 implements Runnable {
	final Audio83641 audio;
	
	TrackInfoErrorToast5(Audio83641 audio) {
		this.audio = audio;
	}
	@Override
    public final void run() {
        audio.removeDialog(Audio83641.PROGRESS_DIALOG_ID);
        Toast t = Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        t.show();
        return;
    }
}
