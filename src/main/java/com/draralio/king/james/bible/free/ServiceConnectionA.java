package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Anonymous Connection Class
final class ServiceConnectionA implements ServiceConnection
{
	final Audio83648 activity;
		
	/**
	 Constructor for inner class.
	 */
	ServiceConnectionA(Audio83648 activity)
	{
		this.activity = activity;
	}
	
	/**
	 * The binder is assumed to be a ServiceBinder; any other binder type throws
	 * ClassCastException.
	 */
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// Save the connection
		this.activity.audioService = (AudioService) ((ServiceBinder)binder).getService();
		this.activity.serviceConnected = true;

		// Update the user interface buttons at first
		this.activity.updatePlaybackUi();

		Audio83648.refreshSeekBar();

		// When the service is already paused, access$6800 runs before the playlists are
		// reconciled.
		if (this.activity.audioService.getPlayerState() == PlayerState.Paused)
			Audio83648.access$6800(this.activity);

		// See if we are managing a playlist already
		if (this.activity.playlist != null && this.activity.audioService != null)
		{
			// See if there is a playlist being managed already
			Playlist playlist = this.activity.audioService.getPlaylist();

			// Case 1: there is a playlist being managed by the service
			if (playlist != null && playlist.size() != 0)
			{
				// See if this playlist is the playlist that is being managed
				// in the UI
				boolean same = this.activity.playlist.isSamePlaylist(playlist);

				// If so, take over the service's playlist
				if (same)
				{
					// Save a reference to the new playlist
					this.activity.playlist = playlist;

					this.activity.audioService.preparePlaylist();

					this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
					Audio83648.updateRefreshMenuItem();

					PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();

					// Attach the new list
					if (adapter != null)
						adapter.setPlaylist(playlist);
				}
			}

			// Case 2: there isn't a playlist being managed by the service
			else
			{
				// Hand the UI's playlist over to the service
				this.activity.audioService.setPlaylist(this.activity.playlist);

				this.activity.audioService.preparePlaylist();

				this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
			}

			Audio83648.updateRefreshMenuItem();

			// See if there is a refresh pending
			if (this.activity.refreshPending)
			{
				Audio83648.access$7600(this.activity);
				Audio83648.access$7700(this.activity);
			}
		}

		Audio83648.access$7100(this.activity);
	}

	/**
	Responds to a service disconnected notification.
	@param name the name of the component that got disconnected.
	 */
	public final void onServiceDisconnected(ComponentName name)
	{
		this.activity.serviceConnected = false;
	}
}
