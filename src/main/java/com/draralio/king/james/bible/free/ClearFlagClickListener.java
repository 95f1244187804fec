/*
 * Clears mShowingTrackInfo on Audio83642 when any dialog button is clicked, whatever the which
 * value passed in.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener
{
	ClearFlagClickListener(Audio83642 a)
	{
		audio = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		audio.mShowingTrackInfo = false;
	}
	
	private final Audio83642 audio;
}
