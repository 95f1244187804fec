/*
 * On cancel of its dialog, cancels the owner's pending track task, clears the pending track and
 * track-info state, and removes dialog 3; with no pending task nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadCancelListener3 implements DialogInterface.OnCancelListener {
		final Audio83613 owner;

		LoadCancelListener3(Audio83613 owner) {
			this.owner = owner;
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			if (this.owner.pendingTrackTask != null) {
				this.owner.pendingTrackTask.cancel(true);
				Audio83613.clearPendingTrack(this.owner);
				Audio83613.resetTrackInfoState(this.owner);
				this.owner.removeDialog(3);
	}
	}
	}
