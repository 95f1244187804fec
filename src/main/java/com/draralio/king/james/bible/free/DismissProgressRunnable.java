/*
 * Removes Audio83628's progress dialog (id 3) and shows the unable_to_get_track_info message as a
 * long toast.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class DismissProgressRunnable implements Runnable {
	DismissProgressRunnable(Audio83628 ac) {
		a = ac;
	}
	
	public final void run() {
		a.removeDialog(3);
		Toast.makeText(a, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	private final Audio83628 a;
}
