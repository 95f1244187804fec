/*
 * Passes player broadcasts to the activity's controls, and only while the activity reports that it
 * is playing its playlist. A state change updates the controls for the new PlayerState and then
 * refreshes the list, a position change moves the seek bar and time text, a now-playing change
 * sets the track title, and an error shows its message as the title.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83652$AudioServiceReceiver extends BroadcastReceiver {

    final Audio83652 activity;

    public Audio83652$AudioServiceReceiver(Audio83652 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(activity.isPlayingPlaylist()) {
            if("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                intent.getIntExtra(
                        "com.draralio.king.james.bible.free.extra.PLAYER_TYPE",
                        0);
                // The STATE extra must be the name of a PlayerState; valueOf throws on a null or
                // unknown name.
                switch(PlayerState.valueOf(state)) {
                    case Playing: {
                        Audio83652.updateMainPlayerControl();
                        activity.updateSeekBar();
                        activity.setPlaybackWidgetEnabled(true);
                        activity.updateOptionsMenu();
                        break;
                    }
                    case Paused: {
                        activity.setPlaybackWidgetEnabled(false);
                        activity.onPlaybackPaused();
                        break;
                    }
                    case Stopped: {
                        activity.onPlaybackStopped();
                        activity.setPlaybackWidgetEnabled(false);
                        activity.updateOptionsMenu();
                        // On stop the title is cleared only when the status text is not already
                        // the no_track string.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    // Preparing resets the seek bar and time display to zero and shows the
                    // service's now-playing text.
                    case Preparing: {
                        if (activity.playerService != null) {
                            activity.setTrackTitle(activity.playerService.getNowPlayingText());
                        }
                        activity.setPlaybackWidgetEnabled(true);
                        activity.updateOptionsMenu();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    }
                    default: {
                        // Do nothing
                    }
                }
                // Runs after every state change so the list rows redraw for the new state; the
                // adapter must be a BaseAdapter or the cast fails.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar, this falls back to the static updatePlaybackState.
                if(activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTimeText(Audio83652.formatTime(seekPosition));
                } else {
                    Audio83652.updatePlaybackState();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio83652.onNowPlayingTextChanged();
                String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track string; a non-empty text while the player is
                // stopped becomes "" unless the status text already shows no_track, so a stopped
                // player shows no stale title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.playerService != null
                        && activity.playerService.getPlayerState() == PlayerState.Stopped) {
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
