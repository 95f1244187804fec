/*
 * Connects Audio83642 to the playback AudioService and then reconciles the playlists. It stores
 * the service, updates the seek bar and starts the time blink if the player is paused. It then
 * either gives an empty service the activity's playlist, or, when both are the same playlist,
 * takes over the service's copy and rebinds the list adapter to it. If mListNeedsUpdate is set,
 * the first track is played and the flag is cleared.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection23 implements ServiceConnection {
	final Audio83642 audio;
	
	AudioServiceConnection23(Audio83642 audio) {
		this.audio = audio;
	}
	@Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
    	// Called when the connection is made
    	audio.mAudioService = (AudioService) ((ServiceBinder)service).getService();
    	audio.mServiceBound = true;
    	// set up progress updater
    	audio.updateSeekBar();
		Audio83642.isDebugBuild();

		if (audio.mAudioService.getPlayerState() == PlayerState.Paused) {
			Audio83642.startTimeBlink(audio);
		}
		
		// Skipped entirely when the activity has no playlist, but updateModeIndicators below still
		// runs.
		if (audio.mPlaylist != null && audio.mAudioService != null) {
		    Playlist playlist = audio.mAudioService.getPlaylist();
		    // An empty or absent service playlist receives the activity's playlist, is prepared,
		    // and is set to the activity's current index.
		    if (playlist == null || playlist.size() == 0) {
		        audio.mAudioService.setPlaylist(audio.mPlaylist);
		        audio.mAudioService.preparePlaylist();
		        audio.mAudioService.setCurrentIndex(audio.mPlaylist.getCurrentIndex());
            }
            else {
                // For different playlists nothing changes on either side.
                if (audio.mPlaylist.isSamePlaylist(playlist)) {
    		        audio.mPlaylist = playlist;
    		        audio.mAudioService.preparePlaylist();
                    audio.mAudioService.setCurrentIndex(audio.mPlaylist.getCurrentIndex());
                    Audio83642.isVerboseLogging();
    		        PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
    		        if (adapter != null) {
    		            adapter.setPlaylist(playlist);
    		        }
    		    }
            }
            Audio83642.isVerboseLogging();
		    if (audio.mListNeedsUpdate) {
		        Audio83642.playFirstTrack(audio);
	            // The flag is cleared right after playing, so a later reconnect does not start the
	            // first track again.
	            Audio83642.clearListNeedsUpdate(audio);
		    }
		}
        Audio83642.updateModeIndicators(audio);
    }
    @Override
    public final void onServiceDisconnected(ComponentName className) {
    	// Called when the service disconnects
    	audio.mServiceBound = false;
    }
};
