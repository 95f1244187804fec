/*
 * Playback listener that captures one item at construction, so every metadata callback reports
 * that item.
 */
package com.draralio.king.james.bible.free;

    /**
     * Same as the primary listener but for Audio83621: statuses -3 and -1 store the url in
     * cachedHtml.
     */
    final class SecondaryTrackListener implements PlaybackListener {
        final AudioItem item;
        final Audio83621 activity;

        SecondaryTrackListener(final Audio83621 activity, final AudioItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onMetadataLoaded(final StreamMetadata metadata) {
            activity.postTrackInfo(item, metadata);
        }

        @Override
        public final void onError(final String url, final int n) {
            // Any other status leaves cachedHtml unchanged, and a later -3 or -1 overwrites an
            // earlier URL.
            switch (n) {
                case -3:
                case -1:
                    activity.cachedHtml = url;
                    break;
                default:
                    break;
            }
        }
    }
