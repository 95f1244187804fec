/*
 * Audio83621's counterpart of the primary track-info callback: it removes dialog 3, calls
 * access$5000 before assigning the fields and access$4600 after, sets showingTrackInfo, then calls
 * access$5300 and shows dialog 2.
 */
package com.draralio.king.james.bible.free;

    final class SecondaryTrackInfoCallback2 implements TrackInfoListener4 {
        final AudioItem item;
        final Audio83621 activity;

        SecondaryTrackInfoCallback2(final Audio83621 activity, final AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(final TrackInfo info) {
            activity.removeDialog(3);
            Audio83621.access$5000(activity);
            activity.trackInfoTitle = item.getTitle();
            // Null info blanks artist, album and year; title and description come from the item,
            // and shoutcast is always blank.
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
            Audio83621.access$4600(activity);
            activity.showingTrackInfo = true;
            Audio83621.access$5300(activity);
            activity.showDialog(2);
        }
    }
