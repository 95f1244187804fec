/*
 * Button handler for an Audio83628 dialog: any click, whichever button, clears the screen's
 * showingTrackInfo flag.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelClickListener2 implements DialogInterface.OnClickListener {
	CancelClickListener2(Audio83628 ac) {
		a = ac;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		a.showingTrackInfo = false;
	}
	
	private final Audio83628 a;
}
