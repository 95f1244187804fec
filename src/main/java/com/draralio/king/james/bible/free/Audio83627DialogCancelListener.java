/*
 * Cancel listener that clears the screen's showingTrackInfo flag when the dialog is cancelled.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class Audio83627DialogCancelListener implements DialogInterface.OnCancelListener {
	Audio83627DialogCancelListener(Audio83627 ac) {
		a = ac;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		a.showingTrackInfo = false;
	}
	
	private final Audio83627 a;
}
