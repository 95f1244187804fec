/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast, with the owner
 * as the Context.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackErrorToastTask implements Runnable {
			final Audio83613 owner;

			TrackErrorToastTask(Audio83613 owner) {
				this.owner = owner;
			}

			@Override
			public final void run() {
				this.owner.removeDialog(3);
				Toast.makeText(this.owner, R.string.unable_to_get_track_info,
						Toast.LENGTH_LONG).show();
	}
	}
