/*
 * Applies Audio83666_PlaylistManager results to the Audio83666 screen. On a loaded or expanded
 * broadcast it takes the manager's current playlist and keeps the activity's repeat and playlist
 * modes. It then syncs the service and rebinds the list, and if the service had no playlist or the
 * same one, it hands over the new playlist and prepares it. The loaded path also saves the
 * playlist and refreshes the seek and blink state. A not-loaded broadcast starts an expansion, and
 * both a finished expansion and an ERROR with status ERROR_EXPANDING hide the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83666$PlaylistManagerReceiver extends BroadcastReceiver 
{

	final Audio83666 activity;
	
	public Audio83666$PlaylistManagerReceiver(Audio83666 audio83666) 
	{
		activity = audio83666;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();

		if ("com.draralio.king.james.bible.free.Audio83666.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) 
		{
			
			// Computed before activity.playlist is replaced, because the comparison is with the
			// old playlist.
			boolean wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// The modes are read before the swap and applied to the new playlist, so the current
			// repeat and playlist choices carry over.
			RepeatMode repeat = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
			
			Playlist playlist = Audio83666_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) 
			{
				
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				
				// Only the loaded path saves; the expanded path does not call savePlaylist.
				activity.savePlaylist();
				
				if (wasPlaying) 
				{
					// wasPlaying being true already proves that audioService is non-null.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				
				Audio83666.access$3300();
				activity.updateSeekBar();
				Audio83666.access$4000();
				
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlayerState() == PlayerState.Paused) 
				{
					activity.startProgressBlink();
				} // END if (activity.audioService ...
				
				Audio83666.access$4800();

			} // END if (playlist != null) {

		} // END PLAYLIST_LOADED
			
			
		else if ("com.draralio.king.james.bible.free.Audio83666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) 
		{
			
			// Any failed load, whether stale, missing or unreadable, falls back to rebuilding the
			// playlist.
			activity.expandPlaylist();

			
		} // END PLAYLIST_NOT_LOADED
			
			
		else if ("com.draralio.king.james.bible.free.Audio83666.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) 
		{
			
			boolean wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeat = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
			
			Playlist playlist = Audio83666_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) 
			{
				
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				activity.updateModeIndicators();
				
				
				if (wasPlaying) 
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.preparePlaylist();
				}
				
				// Update the view to display the playlist
				Audio83666.access$4800();

			} // END if (playlist != null) {
			
			// Runs even when no playlist is available, so the progress indicator clears after
			// every expansion broadcast.
			activity.hideRefreshProgress();

		} // END PLAYLIST_EXPANDED
			
		else if ("com.draralio.king.james.bible.free.Audio83666.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) 
		{
			// Do nothing
		}
		else if ("com.draralio.king.james.bible.free.Audio83666.PlaylistManager.broadcast.ERROR".equals(action)) 
		{
			String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
			if (statusName != null) 
			{
				// valueOf throws if the name matches no PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) 
				{
				
					case ERROR_EXPANDING:
						{
						activity.hideRefreshProgress();
						break;
						}
	
					default:
						break;
					
				}
			}
		}
	}
}
