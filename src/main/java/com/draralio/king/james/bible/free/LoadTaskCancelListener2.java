/*
 * When the dialog is cancelled while Audio83657.infoTask is set, cancels that task with true,
 * nulls it and pendingItem, and removes dialog 3. Otherwise nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadTaskCancelListener2 implements DialogInterface.OnCancelListener
{
	final Audio83657 audio;

	LoadTaskCancelListener2(Audio83657 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (audio.infoTask != null)
		{
			audio.infoTask.cancel(true);
			audio.infoTask = null;
			audio.pendingItem = null;
			audio.removeDialog(3);
		}
	}
}
