/*
 * Clears the Audio83614 owner's showingTrackInfo flag when any button of its dialog is clicked,
 * whatever the which value.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ClickResetListenerCopy implements DialogInterface.OnClickListener {
		final Audio83614 owner;

		ClickResetListenerCopy(Audio83614 owner) {
			this.owner = owner;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			this.owner.showingTrackInfo = false;
	}
	}
