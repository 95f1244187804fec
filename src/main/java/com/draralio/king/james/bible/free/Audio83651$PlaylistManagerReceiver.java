/*
 * Reacts to playlist-manager broadcasts for an Audio83651 activity. LOADED and EXPANDED install
 * the manager's current playlist while keeping the activity's repeat and playlist modes. They also
 * sync the player service and refresh the list. NOT_LOADED asks the activity to expand instead. An
 * ERROR broadcast with status ERROR_EXPANDING hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83651$PlaylistManagerReceiver extends BroadcastReceiver { 
	
	final Audio83651 activity;

	public Audio83651$PlaylistManagerReceiver(Audio83651 activity) {
		super();
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
		if ("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares against the old
			// playlist: it resumes when the service has no playlist or the same one.
			boolean resume = activity.playerService != null && (activity.playerService.getPlaylist() == null || activity.playerService.getPlaylist().isSamePlaylist(activity.playlist)); 
			// The user's current modes are captured here and reapplied so the loaded file cannot
			// override them.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist playlist = Audio83651_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIcons();
				// Only the load path saves the activity's playlist.
				activity.savePlaylist();
				if (resume) {
					activity.playerService.setPlaylist(activity.playlist);
					activity.playerService.preparePlaylist();
				}
				Audio83651.access$3300();
				activity.updateSeekBar();
				Audio83651.access$4000();
				if (activity.playerService != null && activity.isPlayingPlaylist() && activity.playerService.getPlayerState() == PlayerState.Paused) {
					activity.startTimeBlink();
				}
				Audio83651.access$4800();
			}
		} 
		else if ("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A stale, missing or unreadable saved playlist falls back to rebuilding it through
			// expansion.
			activity.expandPlaylist();
		} 
		else if ("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean resume = activity.playerService != null && (activity.playerService.getPlaylist() == null || activity.playerService.getPlaylist().isSamePlaylist(activity.playlist)); 
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist playlist = Audio83651_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIcons();
				if (resume) {
					activity.playerService.setPlaylist(activity.playlist);
					activity.playerService.preparePlaylist();
				}
				Audio83651.access$4800();
			}
			// Progress is hidden even when no current playlist was available.
			activity.hideRefreshProgress();
		} 
		else if ("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.draralio.king.james.bible.free.Audio83651.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusStr = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusStr != null) {
				// valueOf throws on a status string that is not a PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
    }
    
}
