/*
 * Connects Audio83641 to the playback AudioService and then reconciles the playlists. It stores
 * the service, refreshes progress and calls access$6800 if the player is paused. It then either
 * hands the activity's playlist to a service that has none, or, when both describe the same
 * playlist, adopts the service's copy and points the list adapter at it. A pending auto-play
 * request is handled only after the playlist is in place.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection10 implements ServiceConnection {
	final Audio83641 audio;
	
	AudioServiceConnection10(Audio83641 audio) {
		this.audio = audio;
	}
	@Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
    	// Called when the connection is made
    	audio.audioService = (AudioService) ((ServiceBinder)service).getService();
    	audio.serviceBound = true;
    	// set up progress updater
    	audio.updateProgress();
		Audio83641.access$4000();

		if (audio.audioService.getPlayerState() == PlayerState.Paused) {
			Audio83641.access$6800(audio);
		}
		
		// Nothing is synced when the activity has no playlist of its own.
		if (audio.playlist != null && audio.audioService != null) {
		    Playlist playlist = audio.audioService.getPlaylist();
		    // A missing or empty service playlist is replaced by the activity's playlist, which is
		    // then prepared and positioned at the activity's current index.
		    if (playlist == null || playlist.size() == 0) {
		        audio.audioService.setPlaylist(audio.playlist);
		        audio.audioService.preparePlaylist();
		        audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            }
            else {
                // When the playlists differ, the service's playlist is left alone and the activity
                // keeps its own.
                if (audio.playlist.isSamePlaylist(playlist)) {
    		        audio.playlist = playlist;
    		        audio.audioService.preparePlaylist();
                    audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                    Audio83641.access$4800();
    		        PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
    		        if (adapter != null) {
    		            adapter.setPlaylist(playlist);
    		        }
    		    }
            }
            Audio83641.access$4800();
		    // Reached only when the activity holds a playlist, so any auto-play runs against a
		    // prepared service playlist.
		    if (audio.pendingAutoPlay) {
		        Audio83641.access$7600(audio);
	            Audio83641.access$7700(audio);
		    }
		}
        Audio83641.access$7100(audio);
    }
    @Override
    public final void onServiceDisconnected(ComponentName className) {
    	// Called when the service disconnects
    	audio.serviceBound = false;
    }
};
