/*
 * Binds the player service for an Audio83647 screen. On connect it stores the service, sets
 * serviceConnected, refreshes the playback UI and mode indicators, and starts the time blink when
 * the player is paused. It then merges playlists. A service without a playlist receives the
 * screen's. A service holding the same playlist supplies its own instance to the screen and its
 * adapter. A different playlist is left untouched. Disconnect clears only serviceConnected;
 * audioService still holds the old reference.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionB
    implements ServiceConnection
{

    PlaybackServiceConnectionB(Audio83647 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected( ComponentName name, IBinder service)
    {
        // The cast fails with ClassCastException unless the binder is a ServiceBinder.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceConnected = true;
        activity.updatePlaybackUi();
        Audio83647.access$4000();
        if(activity.audioService.getPlayerState() == PlayerState.Paused)
        {
            Audio83647.startTimeBlink(activity);
        }
        if(activity.playlist != null && activity.audioService != null)
        {
            Playlist persistedPlaylist = activity.audioService.getPlaylist();
            // An empty or missing service playlist is replaced by the screen's, and the service
            // index follows the screen's current index.
            if(persistedPlaylist == null || persistedPlaylist.size() == 0)
            {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
            } else
            if(activity.playlist.isSamePlaylist(persistedPlaylist))
            {
                activity.playlist = persistedPlaylist;
                activity.audioService.preparePlaylist();
                activity.audioService.setCurrentIndex(activity.playlist.getCurrentIndex());
                Audio83647.access$4800();
                android.widget.ListAdapter listAdapter = activity.getListAdapter();
                if(listAdapter != null)
                {
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)listAdapter;
                    playlistAdapter.setPlaylist(persistedPlaylist);
                }
            }
            Audio83647.access$4800();
            // A pending refresh plays track 0 now that the service exists, then resets the flag so
            // it does not repeat.
            if(activity.refreshPending)
            {
                activity.playTrack(0);
                activity.refreshPending = false;
            }
        }
        Audio83647.refreshModeIndicators(activity);
    }

    public final void onServiceDisconnected( ComponentName name)
    {
        activity.serviceConnected = false;
    }

    final Audio83647 activity;
}
