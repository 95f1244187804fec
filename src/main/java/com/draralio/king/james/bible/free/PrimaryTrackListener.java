/*
 * Playback listener for Audio83620 tied to the one item given at construction; loaded metadata is
 * forwarded to postTrackInfo together with that item.
 */
package com.draralio.king.james.bible.free;

    final class PrimaryTrackListener implements PlaybackListener {
        final AudioItem item;
        final Audio83620 activity;

        PrimaryTrackListener(final Audio83620 activity, final AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onMetadataLoaded(final StreamMetadata metadata) {
            activity.postTrackInfo(item, metadata);
        }

        @Override
        public final void onError(final String url, final int status) {
            // Statuses -3 and -1 store the failing url in lastInfoHtml; every other status is
            // ignored.
            switch (status) {
                case -3:
                case -1:
                    // A later -3 or -1 error overwrites any URL stored earlier.
                    activity.lastInfoHtml = url;
                    break;
                default:
                    break;
            }
        }
    }
