/*
 * Clears the Audio83614 owner's showingTrackInfo flag when its dialog is cancelled, leaving the
 * same state ClickResetListenerCopy leaves.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DismissResetListenerCopy implements DialogInterface.OnCancelListener {
			final Audio83614 owner;

			DismissResetListenerCopy(Audio83614 owner) {
				this.owner = owner;
			}

			@Override
			public final void onCancel(DialogInterface dialog) {
				this.owner.showingTrackInfo = false;
	}
	}
