/*
 * Shows Audio83620's track-info dialog without fetched details. It removes dialog 3, clears the
 * info and the pending track, fills only title and description from the item with everything else
 * blank, refreshes the view, sets showingTrackInfo and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

    final class ShowTrackInfoRunnable2 implements Runnable {
        final AudioItem item;
        final Audio83620 activity;
        
        ShowTrackInfoRunnable2(final Audio83620 activity, final AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void run() {
            activity.removeDialog(3);
            activity.clearTrackInfo();
            activity.resetPendingTrack();
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            activity.refreshTrackInfo();
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }
