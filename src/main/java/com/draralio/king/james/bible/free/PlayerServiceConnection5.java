/*
 * On connecting to the player service it stores the service, marks it bound, refreshes the current
 * track, and reports a paused state to the activity. It then reconciles playlists: an empty
 * service playlist receives the activity's playlist, while a matching one replaces the activity's
 * copy and its adapter's copy. When playOnConnect is set, two follow-up playback steps run, and
 * the playlist views are refreshed at the end.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection5
    implements ServiceConnection
{

    final Audio83673 audio;

    PlayerServiceConnection5(Audio83673 activity)
    {
        audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateCurrentTrack();
        Audio83673.access$4000();
        if (audio.audioService.getPlayerState() == PlayerState.Paused)
        {
            audio.onPlaybackPaused();
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A null or empty service playlist is treated the same way, and the activity's current
            // index carries over.
            if (playlist == null || playlist.size() == 0)
            {
                // The service has no playlist yet, so hand it ours.
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            } else
            if (audio.playlist.isSamePlaylist(playlist))
            {
                audio.playlist = playlist;
                audio.audioService.preparePlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                Audio83673.updateNumCachedFiles();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio83673.updateNumCachedFiles();
            // Playback is only started after the playlist has been handed over or adopted, so the
            // service has items to play.
            if (audio.playOnConnect)
            {
                Audio83673.access$7600(audio);
                Audio83673.access$7700(audio);
            }
        }
        audio.updatePlaylistViews();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; the audioService reference stays set.
        audio.serviceBound = false;
    }
}
