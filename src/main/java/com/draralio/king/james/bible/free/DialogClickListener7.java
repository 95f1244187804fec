/*
 * Clears the activity's showingTrackInfo flag when any dialog button is clicked; the which
 * argument is ignored, so every button has the same effect.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

// ================================================================================
// Dialog click listener
// ================================================================================

final class DialogClickListener7 implements DialogInterface.OnClickListener {

	final Audio83652 activity;
	
	DialogClickListener7(Audio83652 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;					
	}

}
