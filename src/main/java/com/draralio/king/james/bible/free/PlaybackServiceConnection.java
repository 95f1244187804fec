/*
 * Completes the screen's link to the playback service. It stores the service and refreshes the
 * seek bar, and starts the progress ticker when the player is paused. It then reconciles
 * playlists, runs any playback asked for before the bind finished, and updates the mode icons. On
 * disconnect only serviceBound is cleared; audioService is not reset here.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection
        implements ServiceConnection
{
    PlaybackServiceConnection(Audio83654 audio83654)
    {
        audio = audio83654;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio83654.access$4000();
        // The ticker is started only in the Paused state.
        if(audio.audioService.getPlayerState() == PlayerState.Paused)
            audio.startProgressTicker();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            if(playlist == null || playlist.size() == 0)
            {
                // the service has nothing queued yet, hand it this screen's playlist
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            } else
            if(audio.playlist.isSamePlaylist(playlist))
            {
                audio.playlist = playlist;
                audio.audioService.preparePlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                Audio83654.access$4800();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Audio83654.access$4800();
            // Playback asked for before the bind finished starts at track 0 once; the flag is then
            // cleared so it does not repeat.
            if(audio.startPlaybackPending)
            {
                audio.playTrack(0);
                audio.startPlaybackPending = false;
            }
        }
        audio.updateModeIcons();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
    }

    final Audio83654 audio;
}
