/*
 * Dialog button listener that clears the screen's showingTrackInfo flag, whichever button was
 * pressed.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class Audio83626DialogClickListener implements DialogInterface.OnClickListener {
	Audio83626DialogClickListener(Audio83626 ac) {
		a = ac;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		a.showingTrackInfo = false;
	}
	
	private final Audio83626 a;
}
