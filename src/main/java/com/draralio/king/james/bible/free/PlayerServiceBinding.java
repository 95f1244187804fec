/*
 * Connects Audio83675 to the playback service and lines up their playlists. On connect it stores
 * the service, sets serviceConnected, refreshes the UI and starts the time blink if playback is
 * paused. If the service holds a non-empty playlist matching the player's, the player adopts it
 * and points the adapter at it. If the service's playlist is null or empty, the player's playlist
 * is pushed to it. A different non-empty service playlist is left untouched.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Player service connection
final class PlayerServiceBinding implements ServiceConnection {

    final Audio83675 player;

    PlayerServiceBinding(Audio83675 p) {
        player = p;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        player.audioService = (AudioService) binder.getService();
        player.serviceConnected = true;
        
        player.updatePlaybackUi();
        Audio83675.access$4000();
        
        if (player.audioService.getPlayerState() == PlayerState.Paused) {
            player.startTimeBlink();
        }
        
        if ((player.playlist != null) && (player.audioService != null)) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            
            // A null or empty service playlist means the service has nothing to keep, so the
            // player's playlist is handed over instead.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                if (player.playlist.isSamePlaylist(servicePlaylist)) {
                    // The player and the service now share one playlist object, so the index set
                    // below is read from that shared object.
                    player.playlist = servicePlaylist;
                    player.audioService.preparePlaylist();
                    player.audioService.setCurrentIndex(player.playlist.getCurrentIndex());
                    Audio83675.access$4800();
                    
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
            
            Audio83675.access$4800();
            
            // The flag is cleared after playTrackAt(0), so the auto-start happens once. It only
            // happens when a connect finds a non-null player playlist.
            if (player.needsInitialSeek) {
                player.playTrackAt(0);
                player.needsInitialSeek = false;
            }
        }
        
        player.updateModeIndicators();
    }

    /**
     * Only the flag is cleared; audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        player.serviceConnected = false;
    }
}
