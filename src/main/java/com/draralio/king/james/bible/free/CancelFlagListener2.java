/*
 * When the Audio83642 track-info dialog is cancelled, this clears mShowingTrackInfo so the dialog
 * is no longer counted as showing.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class CancelFlagListener2 implements DialogInterface.OnCancelListener
{
	CancelFlagListener2(Audio83642 a)
	{
		audio = a;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		audio.mShowingTrackInfo = false;
	}
	
	private final Audio83642 audio;
}
