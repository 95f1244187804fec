/*
 * Connects the Audio83657 screen to its AudioService once the binder arrives. It stores the
 * service, marks it connected, refreshes the seek bar and mode icons, and reconciles the two
 * playlists. If the service holds no playlist or an empty one, the screen's playlist is pushed
 * into it. If the service already holds the same playlist, the screen adopts the service's
 * instance, so both work on one object. A different, non-empty service playlist is left untouched.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
	final Audio83657 audio;

	AudioServiceConnection(Audio83657 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName compName, IBinder binder)
	{
		//called when the connection is made
		audio.audioService = (AudioService)((ServiceBinder)binder).getService();
		audio.serviceConnected = true;
		audio.updateSeekBar();
		Audio83657.access$4000();
		if (audio.audioService.getPlayerState() == PlayerState.Paused)
		{
			audio.startBlinking();
		}
		if (audio.playlist != null && audio.audioService != null)
		{
			Playlist list = audio.audioService.getPlaylist();
			if (list == null || list.size() == 0)
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.preparePlaylist();
				// The service resumes at the entry the screen playlist had selected, not at its
				// own index.
				audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
			}
			else if (audio.playlist.isSamePlaylist(list))
			{
				//adopt the service's playlist when it matches the one shown here
				audio.playlist = list;
				audio.audioService.preparePlaylist();
				audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
				Audio83657.access$4800();
				PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(list);
				}
			}
			Audio83657.access$4800();
			// needsSelectionRestore is consumed once: the first track is played, then the flag is
			// cleared so a later reconnect does not play it again.
			if (audio.needsSelectionRestore)
			{
				audio.playFirstTrack();
				audio.needsSelectionRestore = false;
			}
		}
		audio.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName compName)
	{
		//called when the service disconnects unexpectedly
		audio.serviceConnected = false;
	}
}
