/*
 * Wires the activity to the audio service once the binding connects: it stores the service,
 * refreshes the seek bar, starts the time blink when paused and reconciles the two playlists. An
 * empty service playlist receives the activity's playlist, while a matching one replaces the
 * activity's copy so both use the service's instance. Disconnection only clears serviceBound and
 * leaves audioService set.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection9 implements ServiceConnection
{
    final Audio83640 activity;

    AudioServiceConnection9(Audio83640 activity)
    {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw
        // ClassCastException.
        this.activity.audioService = (AudioService)((ServiceBinder) service).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio83640.ensureSeekBarPositionOK();
        if (this.activity.audioService.getPlayerState() == PlayerState.Paused)
            this.activity.startTimeBlink();

        if(this.activity.playlist != null && this.activity.audioService != null)
        {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();

            // Example: the service holds null or a size-0 playlist, so the activity's playlist is
            // pushed, prepared, and the service is moved to the activity's current index.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.preparePlaylist();
                this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
            }
            else if(this.activity.playlist.isSamePlaylist(servicePlaylist))
            {
                // Adopting the service's instance keeps the activity and the adapter on the same
                // list object the service plays from.
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.preparePlaylist();

                this.activity.audioService.setCurrentIndex(this.activity.playlist.getCurrentIndex());
                Audio83640.ensureOptionsMenuOK();

                PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                if(adapter != null)
                {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio83640.ensureOptionsMenuOK();

            // A pending restore plays track 0 once, and the flag is then cleared so a later
            // reconnect does not replay it.
            if (this.activity.needsSelectionRestore)
            {
                this.activity.playTrack(0);
                this.activity.needsSelectionRestore = false;
            }
        }

        this.activity.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        this.activity.serviceBound = false;
    }
}
