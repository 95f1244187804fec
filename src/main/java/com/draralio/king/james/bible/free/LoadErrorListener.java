/*
 * Receives the outcome of loading an item's metadata. A success is forwarded with the stored item
 * to the activity's onItemLoaded. Error codes -1 and -3 record the failing url in lastHtml.
 */
package com.draralio.king.james.bible.free;

// ================================================================================
// Error listener
// ================================================================================

final class LoadErrorListener implements PlaybackListener {

	final Audio83652 activity;
	final AudioItem item;
	
	LoadErrorListener(Audio83652 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(StreamMetadata result) {
		activity.onItemLoaded(item, result);
	}

	@Override
	public final void onError(String url, int errorCode) {
		switch(errorCode) {
			case -1:
			case -3:
				activity.lastHtml = url;
				break;
				
			// Any other error code is ignored, and lastHtml keeps its previous value.
			default:
				break;
		}
		
	}

}
