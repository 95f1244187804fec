/*
 * Clears the owner's showingTrackInfo flag when any button of its dialog is clicked, whatever the
 * which value.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
		final Audio83613 owner;

		ClickResetListener(Audio83613 owner) {
			this.owner = owner;
		}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.showingTrackInfo = false;
	}
	}
