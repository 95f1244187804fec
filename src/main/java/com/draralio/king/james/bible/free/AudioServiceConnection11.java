package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection11 implements ServiceConnection
{
	AudioServiceConnection11(Audio83643 a)
	{
		audio = a;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// Marked bound before anything else so the steps below see a usable service.
		audio.audioService = (AudioService)((ServiceBinder)binder).getService();
		audio.serviceBound = true;
		audio.updateSeekBar();
		
		Audio83643.refreshPlaybackState();
		
		// Playback left paused is shown as paused once the service reconnects; it is not resumed.
		if(audio.audioService.getPlayerState() == PlayerState.Paused)
			Audio83643.showPausedState(audio);
		
		if((audio.playlist != null) && (audio.audioService != null))
		{
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			// An empty service gets this screen's playlist and starts playback.
			if((servicePlaylist == null) || (servicePlaylist.size() == 0))
			{
				//	The service has no playlist yet, so hand it ours
				audio.audioService.setPlaylist(audio.playlist);
				
				audio.audioService.preparePlaylist();
				
				audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
			}
			else
			{
				//	Take over the service's playlist when it is the same list as ours
				if(audio.playlist.isSamePlaylist(servicePlaylist))
				{
					audio.playlist = servicePlaylist;
					
					audio.audioService.preparePlaylist();

					audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());

					Audio83643.getStartPosition();
					
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if(adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}

			audio.getStartPosition();

			// List and track info state are restored only when a refresh was flagged.
			if(audio.needsListRefresh)
			{
				Audio83643.restoreListState(audio);
				Audio83643.restoreTrackInfo(audio);
			}
		}

		Audio83643.finishServiceSetup(audio);
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		audio.serviceBound = false;
	}
	
	private final Audio83643 audio;
}
