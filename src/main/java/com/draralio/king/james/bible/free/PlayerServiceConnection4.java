package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * PlayerServiceConnection — handles playlist service connection.
 */
final class PlayerServiceConnection4 implements ServiceConnection
{
    final Audio83672 audio;

    PlayerServiceConnection4(Audio83672 audio)
    {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iBinder)
    {
        // The binder is assumed to be a ServiceBinder; any other binder type throws
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder) iBinder;
        audio.service = (AudioService) binder.getService();
        audio.serviceBound = true;

        // Sync seek bar with current service state
        audio.updateSeekBar();

        /**
         * Ensure UI reflects paused state if service
         * is paused.
         */
        Audio83672.access$4000();
        // A service already paused before binding gets the paused UI at once.
        if (audio.service.getPlayerState() ==
                PlayerState.Paused)
            Audio83672.startProgressTicker(audio);

        // Only apply playlist when service/activity are mismatched.
        if (audio.playlist == null || audio.service == null)
        {
            // nothing to do
        }
        else
        {
            Playlist servicePlaylist = audio.service.getPlaylist();
            // An empty or missing service playlist is replaced by the activity's list, together
            // with the repeat mode.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                // Service has no playlist — use the activity's playlist
                audio.service.setPlaylist(audio.playlist);
                audio.service.preparePlaylist();
                audio.service.setCurrentIndex(audio.playlist.getCurrentIndex());
            }
            else if (audio.playlist.isSamePlaylist(servicePlaylist))
            {
                // Playlist changed -- adopt it
                audio.playlist = servicePlaylist;
                audio.service.preparePlaylist();
                audio.service.setCurrentIndex(audio.playlist.getCurrentIndex());
                Audio83672.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) adapter.setPlaylist(audio.playlist);
            }
            Audio83672.access$4800();

            // Apply pending playlist refresh after connect
            if (audio.needsPlaylistRefresh)
            {
                audio.playTrack(0);
                audio.needsPlaylistRefresh = false;
            }
        }
        // Runs whether or not any playlist was applied.
        Audio83672.updateModeIcons(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        audio.serviceBound = false;
    }
}
