/*
 * Connects the activity to the audio player service and reconciles the two playlists. On connect
 * it stores the service, refreshes the seek bar and starts the time blink when the service is
 * paused. It then either hands the activity's playlist to a service that has none, or adopts the
 * service's playlist when isSamePlaylist matches. It finishes by refreshing the mode icons. On
 * disconnect it only clears the bound flag.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// ServiceConnection for the audio player service
final class Audio83651ServiceConnection implements ServiceConnection {
    final Audio83651 audio;

    Audio83651ServiceConnection(Audio83651 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder serviceBinder = (ServiceBinder) service;
        this.audio.playerService = (AudioService) serviceBinder.getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        
        Audio83651.access$4000();
        
        if (this.audio.playerService.getPlayerState() == PlayerState.Paused) {
            this.audio.startTimeBlink();
        }
        
        if (this.audio.playlist != null && this.audio.playerService != null) {
            Playlist playlist = this.audio.playerService.getPlaylist();
            
            // When the service already holds a different playlist, neither branch runs and the
            // service keeps its own. The activity's list is still refreshed below.
            if (playlist == null || playlist.size() == 0) {
                // Service doesn't have a playlist yet - give it ours
                this.audio.playerService.setPlaylist(this.audio.playlist);
                this.audio.playerService.preparePlaylist();
                this.audio.playerService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
            } else if (this.audio.playlist.isSamePlaylist(playlist)) {
                // Adopt the service's playlist
                this.audio.playlist = playlist;
                this.audio.playerService.preparePlaylist();
                this.audio.playerService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
                Audio83651.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            Audio83651.access$4800();
            
            // A pending list refresh starts track 0 only once a service is known. The flag is then
            // cleared so this happens a single time.
            if (this.audio.needsListRefresh) {
                this.audio.playTrack(0);
                this.audio.needsListRefresh = false;
            }
        }
        
        this.audio.updateModeIcons();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
