/*
 * When the dialog is cancelled rather than closed by a button, clears Audio83656.mShowingTrackInfo
 * so the flag does not stay set.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener
{
	final Audio83656 audio;

	DialogDismissListener(Audio83656 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		audio.mShowingTrackInfo = false;
	}
}
