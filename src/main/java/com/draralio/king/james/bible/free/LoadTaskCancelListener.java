/*
 * When the dialog is cancelled, cancels Audio83656.mLoadTask with true, then clears it and
 * pendingItem and removes dialog 3. With no task set, nothing happens.
 */
package com.draralio.king.james.bible.free;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener
{
	final Audio83656 audio;

	LoadTaskCancelListener(Audio83656 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		if (audio.mLoadTask != null)
		{
			audio.mLoadTask.cancel(true);
			audio.mLoadTask = null;
			audio.pendingItem = null;
			audio.removeDialog(3);
		}
	}
}
