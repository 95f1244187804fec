/*
 * Connects an Audio83624 host to the playback service when it binds. It stores the service,
 * refreshes the views, handles a paused player, then reconciles the host's playlist with the
 * service's. Disconnect only clears serviceBound.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {

    final Audio83624 host;

    PlayerServiceConnectionB(Audio83624 host) {
        this.host = host;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {

        host.audioService = (AudioService) ((ServiceBinder) service).getService();
        host.serviceBound = true;

        host.updateTrackList();
        Audio83624.updatePositionViews();

        if (host.audioService.getPlayerState() == PlayerState.Paused) {
            host.onPlaybackPaused();
        }
        if (host.playlist != null && host.audioService != null) {
            Playlist p = host.audioService.getPlaylist();
            // A missing or empty service playlist takes the host's playlist and is moved to the
            // host's current index.
            if (p == null || (p.size() == 0)) {
                host.audioService.setPlaylist(host.playlist);
                host.audioService.preparePlaylist();
                host.audioService.setCurrentIndex(host.playlist.getCurrentIndex());
            } else {
                // A different non-empty service playlist is left alone. A matching one replaces
                // the host's copy, so the host, service and adapter share one object.
                if (host.playlist.isSamePlaylist(p)) {
                    host.playlist = p;
                    host.audioService.preparePlaylist();
                    host.audioService.setCurrentIndex(host.playlist.getCurrentIndex());
                    Audio83624.currentPlaybackIndex();
                    final PlaylistAdapter adapter = (PlaylistAdapter) host.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
            }
            Audio83624.currentPlaybackIndex();

            // This is reached whichever branch ran above, so a restore starts at track 0 before
            // the ringtone settings are reapplied.
            if (host.needsRestore) {
                host.playTrack(0);
                host.restoreRingtoneSettings();
            }
        }
        host.updatePlaylistViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        host.serviceBound = false;
    }

}
