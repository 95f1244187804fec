/*
 * Cancelling Audio83628's track info dialog clears its showingTrackInfo flag, so the dialog no
 * longer counts as showing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	CancelListener(Audio83628 ac) {
		a = ac;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		a.showingTrackInfo = false;
	}
	
	private final Audio83628 a;
}
