package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the AudioService from its binder and brings Audio83658's playlist and the service's
 * playlist into agreement.
 */
final class AudioConnection implements ServiceConnection
{
	final Audio83658 activity;

	AudioConnection(Audio83658 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// audioService is assigned before bound is set, so code that sees bound true finds the
		// service in place.
		activity.audioService = (AudioService)((ServiceBinder)binder).getService();
		activity.bound = true;
		activity.updateSeekBar();
		Audio83658.access$4000();
		// A service that is already paused shows so right after binding.
		if (activity.audioService.getPlayerState() == PlayerState.Paused)
		{
			activity.startBlinking();
		}
		if (activity.playlist != null && activity.audioService != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				// The service has nothing queued yet: hand it this screen's playlist.
				activity.audioService.setPlaylist(activity.playlist);
				// preparePlaylist runs before the index is read: a loaded track in this list
				// becomes the current one, and a loaded track missing from it is stopped.
				activity.audioService.preparePlaylist();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
			}
			else if (activity.playlist.isSamePlaylist(servicePlaylist))
			{
				// The screen adopts the service's instance, so both share one current index and
				// mode. A different, non-empty service playlist is left alone.
				activity.playlist = servicePlaylist;
				activity.audioService.preparePlaylist();
				activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
				// The adapter is pointed at the service's instance too.
				PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(servicePlaylist);
				}
			}
			Audio83658.access$4800();
			// A list refresh asked for before the bind starts playback now.
			if (activity.needsListRefresh)
			{
				activity.playFirstTrack();
				// Cleared after playing, so a refresh asked for once plays only once.
				activity.needsListRefresh = false;
			}
		}
		activity.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag changes; audioService keeps its last reference.
		activity.bound = false;
	}
}
