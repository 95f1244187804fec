/*
 * Updates the player screen from the audio service's broadcasts about playback state, seek
 * position, now-playing text and errors. Nothing is handled unless the activity reports that the
 * audio service is bound. After a state change, the list adapter is told to redraw so the track
 * rows match the new state. TRACK_CHANGED broadcasts are matched but do nothing.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Audio83624$AudioServiceReceiver extends BroadcastReceiver {
final Audio83624 activity;
public Audio83624$AudioServiceReceiver(Audio83624 activity) { super(); this.activity = activity; }
@Override
public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (activity.isAudioServiceBound())
    {
        if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action))
        {
            // The STATE extra must be the exact name of a PlayerState constant, because valueOf
            // throws for null or for any other string.
            PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE"));
            intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE",0);
            switch (state)
            {
                // Preparing resets the seek bar and the time label to zero before the new track
                // starts.
                case Preparing:
                    if (activity.audioService != null) activity.setNowPlayingText(activity.audioService.getNowPlayingText());
                    activity.setPlayingState(true);
                    activity.updatePlayerControls();
                    if (activity.seekBar != null) activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;
                case Paused:
                    activity.setPlayingState(false);
                    activity.onPlaybackPaused();
                    break;
                case Playing:
                    Audio83624.refreshPlayerViews();
                    activity.updateTrackList();
                    activity.setPlayingState(true);
                    activity.updatePlayerControls();
                    break;
                case Stopped:
                    activity.onPlaybackStopped();
                    activity.setPlayingState(false);
                    activity.updatePlayerControls();
                    // On stop, the text is cleared unless it already shows the no-track message.
                    if (activity.nowPlayingText != null && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) activity.setNowPlayingText("");
                    break;
                default:
                    break;
            }
            ListAdapter adapter = activity.getListAdapter();
            // The cast requires the list adapter to be a BaseAdapter or null.
            BaseAdapter baseAdapter = (BaseAdapter)adapter;
            if (baseAdapter != null)
                baseAdapter.notifyDataSetChanged();
        }
        else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action))
        {
            if (activity.seekBar != null)
            {
                // The position defaults to 0. The same value drives both the seek bar and the
                // formatted time label.
                int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION",0);
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(Audio83624.formatTime(position));
            }
            else Audio83624.updatePositionViews();
        }
        else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            Audio83624.updateNowPlayingViews();
            String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
            // Missing or empty text shows the no-track message. If the player is stopped and the
            // screen holds other text, an empty string is shown instead.
            if (text == null || text.length() == 0) text = activity.getString(R.string.no_track);
            else if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped && activity.nowPlayingText != null && !activity.nowPlayingText.equals(activity.getString(R.string.no_track))) text = "";
            activity.setNowPlayingText(text);
        }
        else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action))
        {
        }
        else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action))
        {
            String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
            if (text != null) activity.setNowPlayingText(text);
        }
    }
}
}
