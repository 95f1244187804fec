/*
 * Keeps the audio activity's playback controls in step with the audio service's broadcasts, but
 * only while the activity reports it is playing from the playlist. The intent's action picks the
 * update. State changes reset or fill the title, the play/pause state and the seek bar, then
 * refresh the list adapter. Position changes move the seek bar and time label, now-playing text
 * changes set the title, and errors show their message.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83643$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; every update goes through this activity's fields and methods.
     */
    final Audio83643 activity;

    public Audio83643$AudioServiceReceiver(Audio83643 audioActivity) {
        super();
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Broadcasts that arrive while the activity is not playing from the playlist are dropped
        // without any update.
        if (this.activity.isPlayingFromPlaylist()) {
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
                final String playerStateString = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlayerState constant, because
                // valueOf throws on any other text, null included.
                final PlayerState playerState = PlayerState.valueOf(playerStateString);
                switch (playerState) {
                    case Stopped:
                        activity.clearTrackTitle();
                        activity.setPlayPauseState(false);
                        activity.refreshControls();
                        // The title is also set to the empty string unless statusText already
                        // equals the no_track string.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Preparing resets the seek bar to 0 and the time to 0:00. It shows the
                    // service's now-playing text only when the activity holds a service reference.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.setPlayPauseState(true);
                        activity.refreshControls();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        activity.updateNowPlayingText();
                        activity.updateSeekBar();
                        activity.setPlayPauseState(true);
                        activity.refreshControls();
                        break;
                    case Paused:
                        activity.setPlayPauseState(false);
                        activity.showPausedState();
                        break;
                }
                // Runs after every state, including any not listed in the switch, so the list
                // redraws with the new state.
                final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0. The same value sets the bar and,
                    // once formatted by formatTime, the time label.
                    final int seekPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(Audio83643.formatTime(seekPosition));
                }
                else {
                    // Without a seek bar the extra is not read, and refreshPosition is called
                    // instead.
                    activity.refreshPosition();
                }
            }
            else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                activity.onNowPlayingTextChanged();
                final String nowPlayingText = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows the no_track string. Non-empty text becomes an empty
                // title when the service is Stopped and statusText is not no_track. For example,
                // the text Psalm 23 while Stopped, with statusText Psalm 23, gives an empty title.
                String statusText = nowPlayingText == null || nowPlayingText.length() == 0 ? activity.getString(R.string.no_track) : nowPlayingText;
                if (nowPlayingText != null && nowPlayingText.length() != 0
                        && activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped
                        && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    statusText = "";
                }
                activity.setTrackTitle(statusText);
            }
            else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                // An error broadcast without ERROR_MESSAGE leaves the title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
