/*
 * Binds the player service for an Audio83646 screen and syncs the screen with it. On connect it
 * stores the service, sets serviceBound, updates the seek bar and mode indicators, and starts the
 * progress ticker if the player is paused. It then reconciles playlists. An empty service is given
 * the screen's playlist. A matching service playlist replaces the screen's copy and is passed to
 * the list adapter. Any other playlist is left playing. On disconnect only serviceBound is
 * cleared, and playerService keeps its last reference.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection11
    implements ServiceConnection
{

    PlaybackServiceConnection11(Audio83646 that)
    {
        this.activity = that;
    }

    public final void onServiceConnected( ComponentName name, IBinder binder)
    {
        // A non-ServiceBinder binder makes this cast throw.
        activity.playerService = (AudioService) ((ServiceBinder) binder).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio83646.access$4000();
        if(activity.playerService.getPlayerState() == PlayerState.Paused)
            activity.startProgressTicker();
        if(activity.playlist != null && activity.playerService != null)
        {
            Playlist servicePlaylist = activity.playerService.getPlaylist();
            // A service with no playlist adopts the screen's, and its index is set from it; for
            // example, screen index 4 becomes service index 4.
            if(servicePlaylist == null || servicePlaylist.size() == 0)
            {
                activity.playerService.setPlaylist(activity.playlist);
                activity.playerService.preparePlaylist();
                activity.playerService.setCurrentIndex(activity.playlist.getCurrentIndex());
            } else
            if(activity.playlist.isSamePlaylist(servicePlaylist))
            {
                activity.playlist = servicePlaylist;
                activity.playerService.preparePlaylist();
                activity.playerService.setCurrentIndex(activity.playlist.getCurrentIndex());
                Audio83646.access$4800();
                android. widget.ListAdapter adapterw = activity.getListAdapter();
                if(adapterw != null)
                {
                    PlaylistAdapter adapter = (PlaylistAdapter)adapterw;
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Audio83646.access$4800();
            // A pending request starts track 0 once the service is ready. The flag is then
            // cleared, so it fires once.
            if(activity.pendingScrollRefresh)
            {
                activity.playTrack(0);
                activity.pendingScrollRefresh = false;
            }
        }
        activity.updateModeIndicators();
    }

    public final void onServiceDisconnected( ComponentName name)
    {
        activity.serviceBound = false;
    }

    final Audio83646 activity;
}
