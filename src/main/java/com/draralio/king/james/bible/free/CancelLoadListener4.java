/*
 * When dialog 3 is cancelled, this cancels the pending track-info loader with interruption, clears
 * the loader and pending item, and removes the dialog.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelLoadListener4 implements DialogInterface.OnCancelListener
{
	CancelLoadListener4(Audio83642 a)
	{
		audio = a;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		//	Cancel the loader
		if(audio.mTrackInfoLoader != null)
		{
			audio.mTrackInfoLoader.cancel(true);
			// With no loader, the whole block is skipped and dialog 3 is not removed here.
			Audio83642.clearTrackInfoLoader(audio);

			Audio83642.clearGettingTrackInfoItem(audio);
			audio.removeDialog(3);
		}
	}
	
	private final Audio83642 audio;
}
