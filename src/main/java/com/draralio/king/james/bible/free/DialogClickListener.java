/*
 * When any button of the dialog is pressed, clears Audio83656.mShowingTrackInfo; which button was
 * pressed is ignored.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener
{
	final Audio83656 audio;

	DialogClickListener(Audio83656 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int witch)
	{
		audio.mShowingTrackInfo = false;
	}

}
