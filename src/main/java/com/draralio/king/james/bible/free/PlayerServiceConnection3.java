/*
 * Ties the Audio83669 screen to the player service. On connect it stores the service, marks it
 * bound, refreshes the seek bar and starts the time blink if playback is paused. It then
 * reconciles the screen's playlist with the service's playlist, plays the first track if a list
 * restore is pending, and updates the mode indicators. On disconnect only serviceBound is cleared.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3
    implements ServiceConnection
{
    final Audio83669 audio;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast assumes a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)binder).getService();
        audio.serviceBound = true;
        audio.refreshSeekBar();
        Audio83669.access$4000();
        if(audio.audioService.getPlayerState() == PlayerState.Paused)
            audio.startTimeBlink();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // If the service has no playlist or an empty one, the screen's playlist is handed over
            // and its current index is applied.
            if(playlist == null || playlist.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
            } else
            if(audio.playlist.isSamePlaylist(playlist))
            {
                // For the same playlist, the screen adopts the service's instance so both share
                // one object, and the adapter is switched to it. A different non-empty service
                // playlist is left in place and nothing is pushed.
                audio.playlist = playlist;
                audio.audioService.preparePlaylist();
                audio.audioService.setCurrentIndex(audio.playlist.getCurrentIndex());
                Audio83669.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            Audio83669.access$4800();
            if(audio.pendingListRestore)
            {
                // A pending restore always starts at index 0, whatever the current index is, and
                // the flag is cleared so it happens only once.
                audio.playTrack(0);
                audio.pendingListRestore = false;
            }
        }
        audio.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag changes; audioService keeps its last reference.
        audio.serviceBound = false;
    }

    PlayerServiceConnection3(Audio83669 audio)
    {
        this.audio = audio;
    }
}
