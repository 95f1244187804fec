/*
 * Runs when the playback service binds to the Audio83666 activity. It stores the service,
 * refreshes the seek bar and mode indicators, and matches the activity's playlist to the
 * service's. An empty service playlist takes the activity's playlist. A matching one replaces the
 * activity's copy and the list adapter's, so both share the service's object. A different
 * non-empty playlist is left alone.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio83666ServiceConnection implements ServiceConnection
{
    final Audio83666 audio;
    
    Audio83666ServiceConnection(final Audio83666 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.audio.audioService = (AudioService) ((ServiceBinder)binder).getService();
        this.audio.isBound = true;
        this.audio.updateSeekBar();
        Audio83666.access$4000();
        // Only the Paused state starts the progress blink.
        if (this.audio.audioService.getPlayerState() == PlayerState.Paused) {
            this.audio.startProgressBlink();
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist servicePlaylist = this.audio.audioService.getPlaylist();
            // A null or empty service playlist is filled from the activity, and the activity's
            // current index is passed on.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.preparePlaylist();
                this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
            }
            else if (this.audio.playlist.isSamePlaylist(servicePlaylist)) {
                this.audio.playlist = servicePlaylist;
                this.audio.audioService.preparePlaylist();
                this.audio.audioService.setCurrentIndex(this.audio.playlist.getCurrentIndex());
                Audio83666.access$4800();
                final PlaylistAdapter listAdapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio83666.access$4800();
            // playFirstTrack runs only when a refresh is pending, and the flag is cleared
            // afterwards, so it runs once per request.
            if (this.audio.refreshPending) {
                this.audio.playFirstTrack();
                this.audio.refreshPending = false;
            }
        }
        this.audio.updateModeIndicators();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.audio.isBound = false;
    }
}
