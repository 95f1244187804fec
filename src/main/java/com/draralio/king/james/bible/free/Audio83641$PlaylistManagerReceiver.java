/*
 * Applies the playlist manager's results to the parent activity. Loaded and expanded broadcasts
 * both swap in the manager's current playlist and carry over the activity's repeat and playlist
 * modes. They then push the playlist to the audio service, rebuild the list and the mode
 * indicators, and re-prepare playback when the service was on this playlist or had none. Loading
 * also saves the playlist and restarts the paused time blink. A not-loaded broadcast asks the
 * activity to expand the playlist, and a finished or failed expansion hides the refresh spinner.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	/**
	 * The PlaylistManagerReceiver inner class is used for receiving broadcast messages from the PlaylistManager class.
	 */
	public class Audio83641$PlaylistManagerReceiver extends BroadcastReceiver {

		// Parent activity
		final Audio83641 activity;
		
	    /**
	     * Constructor
	     * @param audio	Parent activity.
	     */
		public Audio83641$PlaylistManagerReceiver(Audio83641 audio) {
			super();
			activity = audio;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// This must be computed before activity.playlist is replaced, because
				// isSamePlaylist compares against the old playlist. It is true when the service
				// has no playlist, and false when there is no service.
				boolean wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				// The modes are read before the swap so that the user's current choices override
				// whatever the loaded playlist carried.
				RepeatMode prevRepeatMode = activity.getRepeatMode();
				PlaylistMode prevPlaylistMode = activity.getPlaylistMode();
				// When there is no current playlist, this broadcast changes nothing.
				Playlist playlist = com.draralio.king.james.bible.free.Audio83641_PlaylistManager.getCurrentPlaylist();
    			if (playlist != null) {
    				activity.playlist = playlist;
    				activity.playlist.setRepeatMode(prevRepeatMode); // always sync the repeat mode
    				activity.playlist.setPlaylistMode(prevPlaylistMode); // always sync the playlist mode
    				activity.updateServicePlaylist(activity.playlist);
        			activity.setupListView(activity.getListView());
        			activity.updateModeIndicators();
        			activity.savePlaylist();
    				// wasPlaying can only be true when audioService is non-null, so no null check
    				// is needed before these calls.
    				if (wasPlaying) {
		    			activity.audioService.setPlaylist(activity.playlist);
    					activity.audioService.preparePlaylist();
    				}
    				Audio83641.access$3300();
            		activity.updateProgress();
            		Audio83641.access$4000();
        			// A paused player resumes its time blink once the reloaded playlist is shown.
        			if (activity.audioService != null && activity.isPlayingFromPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) {
        				activity.startTimeBlink();
        			}
        			Audio83641.access$4800();
    			}
			} else if ("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// the playlist couldn't be loaded, so offer the Expand Playlist option
				activity.expandPlaylist();
			} else if ("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				RepeatMode prevRepeatMode = activity.getRepeatMode();
				PlaylistMode prevPlaylistMode = activity.getPlaylistMode();
				Playlist playlist = com.draralio.king.james.bible.free.Audio83641_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
    				activity.playlist = playlist;
    				activity.playlist.setRepeatMode(prevRepeatMode); // always sync the repeat mode
    				activity.playlist.setPlaylistMode(prevPlaylistMode); // always sync the playlist mode
    				activity.updateServicePlaylist(activity.playlist);
    				activity.setupListView(activity.getListView());
        			activity.updateModeIndicators();
        			if (wasPlaying) {
		    			activity.audioService.setPlaylist(activity.playlist);
    					activity.audioService.preparePlaylist();
    				}
        			Audio83641.access$4800();
				}
				// The spinner is hidden even when no expanded playlist was available.
				activity.hideRefreshSpinner();
			} else if ("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// nothing to do when the playlist has been saved
			} else if ("com.draralio.king.james.bible.free.Audio83641.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws on an unknown status name. Only ERROR_EXPANDING triggers an
					// action, and every other status is ignored.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch(status) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	}
