/*
 * Connects Audio83621 to the playback service and reconciles their playlists. On connect it stores
 * the service, marks the activity connected and refreshes the seek bar. It then either gives the
 * service the activity's playlist when the service has none, or adopts the service's own playlist
 * when both are the same, before the final access$7100 call. On disconnect it only clears
 * connected.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    final class PlaybackServiceConnection5 implements ServiceConnection {
        final Audio83621 activity;

        PlaybackServiceConnection5(final Audio83621 activity) {
            this.activity = activity;
        }

        @Override
        public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
            activity.audioService = (AudioService)((ServiceBinder)binder).getService();
            activity.connected = true;
            activity.refreshSeekBar();
            Audio83621.access$4000();
            // A service found paused on connect triggers access$6800.
            if (activity.audioService.getPlayerState() == PlayerState.Paused) {
                Audio83621.access$6800(activity);
            }
            if (activity.playlist != null && activity.audioService != null) {
                final Playlist servicePlaylist = activity.audioService.getPlaylist();
                // A missing or empty service playlist is replaced by the activity's, prepared, and
                // positioned at the activity's current index.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.preparePlaylist();
                    activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
                }
                else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
                    Audio83621.access$4800();
                    final PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(servicePlaylist);
                    }
                }
                Audio83621.access$4800();
                // access$7600 and access$7700 run only when needsInitialSync is set.
                if (activity.needsInitialSync) {
                    Audio83621.access$7600(activity);
                    Audio83621.access$7700(activity);
                }
            }
            Audio83621.access$7100(activity);
        }

        @Override
        public final void onServiceDisconnected(final ComponentName componentName) {
            activity.connected = false;
        }
    }
