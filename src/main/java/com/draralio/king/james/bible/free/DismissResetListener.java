/*
 * Clears the owner's showingTrackInfo flag when its dialog is cancelled, leaving the same state
 * ClickResetListener leaves.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DismissResetListener implements DialogInterface.OnCancelListener {
			final Audio83613 owner;

			DismissResetListener(Audio83613 owner) {
				this.owner = owner;
			}

			@Override
			public final void onCancel(DialogInterface dialog) {
				this.owner.showingTrackInfo = false;
	}
	}
