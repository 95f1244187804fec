package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binding callback for the audio service; same flow as the other screen, with needsListRefresh
 * deciding the final refresh.
 */
final class AudioServiceConnection23 implements ServiceConnection {
	final Audio83642 audio;
	
	AudioServiceConnection23(Audio83642 audio) {
		this.audio = audio;
	}
	@Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
    	// Called when the connection is made
    	audio.audioService = (AudioService) ((ServiceBinder)service).getService();
    	audio.serviceBound = true;
    	// set up progress updater
    	audio.updateProgress();
		Audio83642.access$4000();

		// A paused service restores the paused controls when the screen binds.
		if (audio.audioService.getState() == PlayerState.Paused) {
			Audio83642.access$6800(audio);
		}
		
		if (audio.playlist != null && audio.audioService != null) {
		    Playlist playlist = audio.audioService.getPlaylist();
		    // An empty or missing service playlist takes the screen's playlist; otherwise the
		    // service's copy wins when they differ.
		    if (playlist == null || playlist.size() == 0) {
		        audio.audioService.setPlaylist(audio.playlist);
		        audio.audioService.preparePlaylist();
		        audio.audioService.applySettings(Audio83642.access$4800());
            }
            else {
                if (audio.playlist.differsFrom(playlist)) {
    		        // The adapter must follow the adopted playlist, or rows show the old list.
    		        audio.playlist = playlist;
    		        audio.audioService.preparePlaylist();
                    audio.audioService.applySettings(Audio83642.access$4800());
                    Audio83642.access$4800();
    		        PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
    		        if (adapter != null) {
    		            adapter.setPlaylist(playlist);
    		        }
    		    }
            }
            Audio83642.access$4800();
		    // Runs only while a service playlist exists.
		    if (audio.needsListRefresh) {
		        Audio83642.access$7600(audio);
	            Audio83642.access$7700(audio);
		    }
		}
        Audio83642.access$7100(audio);
    }
    @Override
    public final void onServiceDisconnected(ComponentName className) {
    	// Called when the service disconnects
    	audio.serviceBound = false;
    }
};
