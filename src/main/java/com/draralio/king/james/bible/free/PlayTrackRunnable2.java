/*
 * Swaps dialog 3 for dialog 2 on Audio83621: after removing dialog 3 it passes the item and
 * metadata to access$3200, calls access$4600, sets showingTrackInfo, shows dialog 2 and sets the
 * title to the item's URI.
 */
package com.draralio.king.james.bible.free;

    final class PlayTrackRunnable2 implements Runnable {
        final StreamMetadata metadata;
        final AudioItem item;
        final Audio83621 activity;

        PlayTrackRunnable2(final Audio83621 activity, final AudioItem item, final StreamMetadata metadata) {
            this.activity = activity;
            this.item = item;
            this.metadata = metadata;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            Audio83621.access$3200(activity, item, metadata);
            Audio83621.access$4600(activity);
            activity.showingTrackInfo = true;
            activity.showDialog(2);
            activity.setTrackTitle(item.getUri());
        }
    }
