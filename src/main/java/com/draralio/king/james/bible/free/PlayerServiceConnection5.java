package com.draralio.king.james.bible.free;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound player service and brings the activity and the service's playlist into line.
 */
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
        // Assumes the binder is a ServiceBinder; any other binder would throw ClassCastException.
        audio.service = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.refreshPlayerState();
        Audio83673.access$4000();
        if (audio.service.getState() == PlayerState.Paused)
        {
            Audio83673.access$6800(audio);
        }
        if (audio.playlist != null && audio.service != null)
        {
            Playlist playlist = audio.service.getPlaylist();
            if (playlist == null || playlist.size() == 0)
            {
                // The service has no playlist yet, so hand it ours.
                audio.service.setPlaylist(audio.playlist);
                audio.service.refresh();
                audio.service.applySettings(Audio83673.access$4800());
            } else
            if (audio.playlist.isCompatible(playlist))
            {
                audio.playlist = playlist;
                audio.service.refresh();
                audio.service.applySettings(Audio83673.access$4800());
                Audio83673.access$4800();
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio83673.access$4800();
            // Playback starts on connect only when the activity asked for it.
            if (audio.playOnConnect)
            {
                Audio83673.access$7600(audio);
                Audio83673.access$7700(audio);
            }
        }
        Audio83673.access$7100(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.serviceBound = false;
    }
}
