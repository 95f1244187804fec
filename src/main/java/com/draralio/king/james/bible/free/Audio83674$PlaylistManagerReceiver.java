/*
 * Reacts to playlist manager broadcasts by adopting the playlist published through
 * Audio83674_PlaylistManager.getCurrentPlaylist() into the owning activity. A loaded or expanded
 * playlist replaces the activity's playlist, takes on the activity's repeat and playlist modes,
 * refreshes the list and mode indicators, and is handed to the audio service when that service
 * holds no playlist or the same one. A not-loaded report asks the activity to expand the playlist,
 * and the refresh progress is hidden after an expansion or an expansion error.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** 
	 * PlaylistManager broadcast receiver.
	 */
	public class Audio83674$PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Audio83674 audioActivity;
		
		public Audio83674$PlaylistManagerReceiver(final Audio83674 aud)
		{
		    this.audioActivity = aud;
		}
		
		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			boolean updatePlayback;
			if ("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before the activity's playlist field is replaced below, so it asks
				// whether the service holds the playlist the activity had until this broadcast.
				updatePlayback = ((this.audioActivity.audioService != null) &&
					((this.audioActivity.audioService.getPlaylist() == null) ||
					this.audioActivity.audioService.getPlaylist().
						isSamePlaylist(this.audioActivity.playlist)));
				// Read before the swap and reapplied to the new playlist, so it carries the modes
				// the activity reported before the replacement.
				final RepeatMode repeat = this.audioActivity.getRepeatMode();
				final PlaylistMode playlistMode = this.audioActivity.getPlaylistMode();
				Playlist playlist = Audio83674_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					this.audioActivity.playlist = playlist;
					this.audioActivity.playlist.setRepeatMode(repeat);
					this.audioActivity.playlist.setPlaylistMode(playlistMode);
    				this.audioActivity.syncServicePlaylist(this.audioActivity.playlist);
    				this.audioActivity.updateListView(this.audioActivity.getListView());
    				this.audioActivity.updateModeIndicators();
    				this.audioActivity.savePlaylist();
					// When the service holds a different playlist, it keeps that one and only the
					// screen and stored copy change.
					if (updatePlayback)
					{
		    			this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
		    			this.audioActivity.audioService.preparePlaylist();
					}
    			    Audio83674.access$3300();
    			    this.audioActivity.updateSeekBar();
    		    	Audio83674.access$4000();
    		        if ((this.audioActivity.audioService != null) &&
						this.audioActivity.isPlaylistActive() &&
    					(this.audioActivity.audioService.getPlayerState() == PlayerState.Paused))
    		        {
    		    	    this.audioActivity.startProgressTicker();
    		        }
    		    	Audio83674.access$4800();
				}
			}
			else if ("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// A load that produced no playlist falls back to expansion through the activity.
				this.audioActivity.expandPlaylist();
			}
			else if ("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				updatePlayback = ((this.audioActivity.audioService != null) &&
					((this.audioActivity.audioService.getPlaylist() == null) ||
					this.audioActivity.audioService.getPlaylist().
						isSamePlaylist(this.audioActivity.playlist)));
				final RepeatMode repeat = this.audioActivity.getRepeatMode();
				final PlaylistMode playlistMode = this.audioActivity.getPlaylistMode();
				final Playlist playlist = Audio83674_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					this.audioActivity.playlist = playlist;
					this.audioActivity.playlist.setRepeatMode(repeat);
					this.audioActivity.playlist.setPlaylistMode(playlistMode);
					this.audioActivity.syncServicePlaylist(this.audioActivity.playlist);
					this.audioActivity.updateListView(this.audioActivity.getListView());
	    		    this.audioActivity.updateModeIndicators();
					if (updatePlayback)
					{
						this.audioActivity.audioService.setPlaylist(this.audioActivity.playlist);
						this.audioActivity.audioService.preparePlaylist();
					}
			    	Audio83674.access$4800();
				}
       	    	// Outside the null check, so the refresh progress is hidden even when no current
       	    	// playlist is available.
       	    	this.audioActivity.hideRefreshProgress();
			}
			else if ("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
			else if ("com.draralio.king.james.bible.free.Audio83674.PlaylistManager.broadcast.ERROR".equals(action))
			{
				final String playlistStatusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
				if (playlistStatusName != null)
				{
					// The status extra must name a PlaylistStatus constant, or valueOf throws.
					// Only ERROR_EXPANDING has an effect here: it hides the refresh progress,
					// which the expanded branch otherwise hides on success.
					final PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusName);
					switch (status)
					{
					case UNKNOWN:
						break;
					case FRESH:
						break;
					case LOADING:
						break;
					case STALE:
						break;
					case NOT_FOUND:
						break;
					case EXPANDING:
						break;
					case EXPANDED:
						break;
					case CANCELLED_LOADING:
						break;
					case CANCELLED_EXPANDING:
						break;
					case ERROR_LOADING:
						break;
					case ERROR_EXPANDING:
       	    			this.audioActivity.hideRefreshProgress();
						break;
					case SAVING:
						break;
					case SAVED:
						break;
					case ERROR_SAVING:
						break;
					default:
						break;
					
					}
				}
			}
		}
	}
