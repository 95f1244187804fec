/*
 * Fills Audio83620's track-info fields when a lookup finishes and swaps dialog 3 for dialog 2.
 * clearTrackInfo runs before the fields are assigned, and refreshTrackInfo, showingTrackInfo and
 * resetPendingTrack are all done before showDialog(2).
 */
package com.draralio.king.james.bible.free;

    final class PrimaryTrackInfoCallback2 implements TrackInfoListener4 {
        final AudioItem item;
        final Audio83620 activity;

        PrimaryTrackInfoCallback2(final Audio83620 activity, final AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(final TrackInfo info) {
            activity.removeDialog(3);
            activity.clearTrackInfo();
            activity.trackInfoTitle = item.getTitle();
            // A null result leaves artist, album and year as empty strings; title and description
            // always come from the item, and shoutcast is always blank.
            if (info != null) {
                activity.trackInfoArtist = info.getArtist();
                activity.trackInfoAlbum = info.getAlbum();
                activity.trackInfoYear = info.getYear();
            }
            else {
                activity.trackInfoArtist = "";
                activity.trackInfoAlbum = "";
                activity.trackInfoYear = "";
            }
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            activity.refreshTrackInfo();
            activity.showingTrackInfo = true;
            activity.resetPendingTrack();
            activity.showDialog(2);
        }
    }
