package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the player service and syncs the activity's playlist with it.
 */
final class PlaybackServiceConnection11
    implements ServiceConnection
{

    PlaybackServiceConnection11(Audio83646 that)
    {
        this.activity = that;
    }

    public final void onServiceConnected( ComponentName name, IBinder binder)
    {
        activity.playerService = (AudioService) ((ServiceBinder) binder).a();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio83646.updatePlaybackControls();
        // Paused playback brings the paused UI back right after the bind.
        if(activity.playerService.u() == PlayerState.Paused)
            Audio83646.resumePlaybackUi(activity);
        if(activity.playlist != null && activity.playerService != null)
        {
            Playlist servicePlaylist = activity.playerService.t();
            // An empty or missing service playlist takes the activity's playlist and its saved
            // position.
            if(servicePlaylist == null || servicePlaylist.c() == 0)
            {
                activity.playerService.a(activity.playlist);
                activity.playerService.b();
                activity.playerService.c(Audio83646.getSavedListPosition());
            } else
            if(activity.playlist.a(servicePlaylist))
            {
                activity.playlist = servicePlaylist;
                activity.playerService.b();
                activity.playerService.c(Audio83646.getSavedListPosition());
                activity.getSavedListPosition();
                android. widget.ListAdapter adapterw = activity.getListAdapter();
                if(adapterw != null)
                {
                    PlaylistAdapter adapter = (PlaylistAdapter)adapterw;
                    adapter.a(servicePlaylist);
                }
            }
            activity.getSavedListPosition();
            // The pending scroll refresh is handled only here, once the service data is in place.
            if(activity.pendingScrollRefresh)
            {
                Audio83646.refreshPlaylistView(activity);
                Audio83646.restoreScrollPosition(activity);
            }
        }
        // Called whether or not there is a playlist.
        Audio83646.onServiceReady(activity);
    }

    public final void onServiceDisconnected( ComponentName name)
    {
        // Only the flag is cleared; playerService keeps its last reference.
        activity.serviceBound = false;
    }

    final Audio83646 activity;
}
