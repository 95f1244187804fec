/*
 * On cancel of its dialog, cancels the owner's metadata task, clears the pending track and
 * track-info state, and removes dialog 3; with no metadata task nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadCancelListenerCopy implements DialogInterface.OnCancelListener {
		final Audio83614 owner;

		LoadCancelListenerCopy(Audio83614 owner) {
			this.owner = owner;
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			if (this.owner.metadataTask != null) {
				this.owner.metadataTask.cancel(true);
				Audio83614.clearPendingTrack(this.owner);
				Audio83614.resetTrackInfoState(this.owner);
				this.owner.removeDialog(3);
	}
	}
	}
