/*
 * On dialog cancel, clears Audio83657.showingTrackInfo, so cancelling leaves the same state as
 * closing the dialog with a button.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnCancelListener
{
	final Audio83657 audio;

	DialogDismissListener2(Audio83657 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
}
