/*
 * Connects Audio83674 to the playback service and lines up their playlists. On connect it stores
 * the service, sets serviceBound, updates the seek bar and starts the progress ticker if playback
 * is paused. A matching non-empty service playlist is adopted by the player and the adapter. A
 * null or empty one is replaced by the player's playlist, while a different non-empty one is left
 * untouched. A pending auto-play then starts track 0.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Service connection
final class PlayerServiceConnection6 implements ServiceConnection {

    final Audio83674 player;

    PlayerServiceConnection6(Audio83674 p) {
        player = p;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        player.audioService = (AudioService) binder.getService();
        player.serviceBound = true;
        
        player.updateSeekBar();
        Audio83674.access$4000();
        
        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            player.startProgressTicker();
        }
        
        if ((player.playlist != null) && (player.audioService != null)) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            
            // When the service has no tracks, the player's playlist is pushed to it rather than
            // the player adopting an empty list.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                if (player.playlist.isSamePlaylist(servicePlaylist)) {
                    // After this assignment the player and the service reference the same playlist
                    // object. The index passed to setCurrentIndex comes from that shared list.
                    player.playlist = servicePlaylist;
                    player.audioService.preparePlaylist();
                    player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());
                    Audio83674.access$4800();
                    
                    PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.preparePlaylist();
                player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());
            }
            
            Audio83674.access$4800();
            
            // autoPlayPending is cleared after playTrack(0), so playback is started only once. It
            // also needs a non-null player playlist at connect time.
            if (player.autoPlayPending) {
                player.playTrack(0);
                player.autoPlayPending = false;
            }
        }
        
        player.updateModeIndicators();
    }

    /**
     * Only serviceBound is reset; the audioService field still holds the old service.
     */
    public final void onServiceDisconnected(ComponentName name) {
        player.serviceBound = false;
    }
}
