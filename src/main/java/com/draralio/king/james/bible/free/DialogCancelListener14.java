/*
 * Clears the activity's showingTrackInfo flag when a dialog is cancelled, so the activity no
 * longer treats the track info dialog as shown.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// ================================================================================
// Dialog cancel listener
// ================================================================================

final class DialogCancelListener14 implements DialogInterface.OnCancelListener {

	final Audio83652 activity;
	
	DialogCancelListener14(Audio83652 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;					
	}

}
