/*
 * Carries a loaded item and its stream metadata to the activity and, when run, replaces the
 * loading dialog with the track info dialog filled with that item's data.
 */
package com.draralio.king.james.bible.free;

// ================================================================================
// Item loaded runnable
// ================================================================================

final class ItemLoadedRunnable implements Runnable {

	final Audio83652 activity;
	final AudioItem item;
	final StreamMetadata result;
	
	ItemLoadedRunnable(Audio83652 activity, AudioItem item, StreamMetadata result) {
		this.activity = activity;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is the loading dialog, dialog 2 the track info dialog
		activity.removeDialog(3);
		// Track info is filled in and its views updated before showDialog, so the dialog opens
		// already showing the new item.
		activity.showTrackInfo(item, result);
		activity.updateTrackInfoViews();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		// The item's uri goes to isNewHtml only after the dialog is shown.
		activity.isNewHtml(item.getUri());
	}

}
