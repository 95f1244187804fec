package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles the activity playlist with the one the service holds.
 */
final class PlaybackServiceConnectionB
    implements ServiceConnection
{

    PlaybackServiceConnectionB(Audio83647 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected( ComponentName name, IBinder service)
    {
        activity.audioService = (AudioService) ((ServiceBinder) service).a();
        activity.serviceConnected = true;
        activity.updatePlaybackUi();
        Audio83647.updatePlaybackControls();
        // Paused playback restores the paused UI at once.
        if(activity.audioService.u() == PlayerState.Paused)
        {
            Audio83647.resumePlaybackUi(activity);
        }
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist persistedPlaylist = activity.audioService.t();
            // A missing or empty service playlist gets the activity's playlist and its saved
            // position.
            if(persistedPlaylist == null || persistedPlaylist.c() == 0)
            {
                activity.audioService.a(activity.playlist);
                activity.audioService.b();
                activity.audioService.c(activity.getSavedListPosition());
            } else
            if(activity.playlist.a(persistedPlaylist))
            {
                activity.playlist = persistedPlaylist;
                activity.audioService.b();
                activity.audioService.c(activity.getSavedListPosition());
                activity.getSavedListPosition();
                android.widget.ListAdapter listAdapter = activity.getListAdapter();
                if(listAdapter != null)
                {
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)listAdapter;
                    playlistAdapter.a(persistedPlaylist);
                }
            }
            activity.getSavedListPosition();
            // A pending refresh is done only after the playlist sync above.
            if(activity.refreshPending)
            {
                Audio83647.refreshPlaylistView(activity);
                Audio83647.restoreScrollPosition(activity);
            }
        }
        Audio83647.onServiceReady(activity);
    }

    public final void onServiceDisconnected( ComponentName name)
    {
        // Only the flag is cleared on disconnect.
        activity.serviceConnected = false;
    }

    final Audio83647 activity;
}
