/*
 * Applies playlist manager results to the activity. A loaded or expanded playlist is read from
 * Audio83642_PlaylistManager.getCurrentPlaylist, given the activity's current repeat and playlist
 * modes, and shown in the list. When the audio service is not on a different playlist, the new
 * playlist is also passed to the service. A playlist that could not be loaded triggers an
 * expansion, and an expansion result or expansion error hides the refresh progress.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83642$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio83642 activity;
	
	
	public Audio83642$PlaylistManagerReceiver(Audio83642 activity)
	{
		super();
		this.activity = activity;
	}

	
 	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
 		// Starts true. Because && binds before ||, the test below clears it when there is no
 		// service, or when the service holds a non-null playlist that differs from the activity's
 		// current one. A service with no playlist is still updated. The test runs before mPlaylist
 		// is replaced.
 		boolean updateService = true;

 		if ("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// A playlist was loaded, check whether the audio service should receive it
            if (activity.mAudioService == null || activity.mAudioService.getPlaylist() != null && !activity.mAudioService.getPlaylist().isSamePlaylist(activity.mPlaylist))
            	updateService = false;
            
            // Remember the current repeat and playlist modes
            RepeatMode repeatMode = activity.getRepeatMode();
            // The modes are read before mPlaylist is replaced and then written onto the new
            // playlist, so a load does not reset them.
            PlaylistMode playlistMode = activity.getPlaylistMode();
            
            Playlist loadedPlaylist = Audio83642_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
		        activity.mPlaylist = loadedPlaylist;
		        
		        activity.mPlaylist.setRepeatMode(repeatMode);
		        activity.mPlaylist.setPlaylistMode(playlistMode);
		        
		        Audio83642.onPlaylistLoaded(activity, activity.mPlaylist);

			    Audio83642.refreshList(activity, activity.getListView());

			    Audio83642.updateModeIndicators(activity);
		        // Only the load path calls savePlaylist on the activity; the expanded path does
		        // not.
		        activity.savePlaylist();

		        if (updateService)
		        {
		        	// Notify service of updated playlist
		        	activity.mAudioService.setPlaylist(activity.mPlaylist);
		            // updateService stays true only when mAudioService is non-null, so these calls
		            // always have a service to reach.
		            activity.mAudioService.preparePlaylist();
		        }
            
				// Refresh the position display
		        Audio83642.isTrackInfoAvailable();
		        activity.updateSeekBar();
		        Audio83642.isDebugBuild();
	 	        // The time display blinks again if playback is paused, matching the Paused
	 	        // handling in the audio service receiver.
	 	        if (activity.mAudioService != null && activity.isPlayingFromPlaylist() && activity.mAudioService.getPlayerState() == PlayerState.Paused)
		    	{
	 	        	Audio83642.startTimeBlink(activity);
		    	}

	 	        Audio83642.isVerboseLogging();
            }
		}
		
 		else if ("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A playlist could not be loaded; expand it instead
			activity.expandPlaylist();
		}

		else if ("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// A playlist was expanded, set the current playlist
            if (activity.mAudioService == null || activity.mAudioService.getPlaylist() != null && !activity.mAudioService.getPlaylist().isSamePlaylist(activity.mPlaylist))
            	updateService = false;
            
            // Remember the current repeat and playlist modes
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // Retrieve the expanded playlist and apply it to the current display
            Playlist expandedPlaylist = Audio83642_PlaylistManager.getCurrentPlaylist();
            // The refresh progress is hidden after this block even when no expanded playlist is
            // available.
            if (expandedPlaylist != null)
            {
		        activity.mPlaylist = expandedPlaylist;

		        activity.mPlaylist.setRepeatMode(repeatMode);
		        activity.mPlaylist.setPlaylistMode(playlistMode);

		        Audio83642.onPlaylistLoaded(activity, activity.mPlaylist);

			    Audio83642.refreshList(activity, activity.getListView());

		        Audio83642.updateModeIndicators(activity);

		        if (updateService)
		        {
		        	// Notify service of updated playlist
		        	activity.mAudioService.setPlaylist(activity.mPlaylist);
		            activity.mAudioService.preparePlaylist();
		        }
			    
		        Audio83642.isVerboseLogging();
            }
   	        
            // Inform that playlist has been refreshed
            activity.hideRefreshProgress();
		}

		else if ("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do when a playlist was saved
		}

		else if ("com.draralio.king.james.bible.free.Audio83642.PlaylistManager.broadcast.ERROR".equals(action))
		{
            String statusName = intent.getStringExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
            	// The STATUS name must match a PlaylistStatus constant for valueOf. Only
            	// ERROR_EXPANDING hides the refresh progress; other statuses change nothing here.
            	PlaylistStatus status = PlaylistStatus.valueOf(statusName);
            	switch (status)
            	{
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
