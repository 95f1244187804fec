/*
 * Turns player broadcasts into changes to the activity's play controls, seek bar, time display,
 * track title and list, but only while the activity reports it is playing a playlist. The action
 * picks the branch, and for state changes the state name picks which controls change.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83638$AudioServiceReceiver extends BroadcastReceiver {

    final Audio83638 activity;

    public Audio83638$AudioServiceReceiver(Audio83638 activity){
        this.activity =  activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Every broadcast is dropped while isPlayingPlaylist() is false.
        if (activity.isPlayingPlaylist()) {

            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {

                String name = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                int playerType = intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

                // The sender must include the state extra: Enum.valueOf throws
                // NullPointerException on a null name and IllegalArgumentException on a name that
                // is not a PlayerState constant.
                switch (PlayerState.valueOf(name)) {
                    // A new track starts from zero: the title comes from the service's now-playing
                    // text, and the seek bar and time are reset to 0 and "0:00".
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // Playing refreshes the seek bar, starts its updates, and stops the time
                        // blink that Paused starts.
                        activity.refreshSeekBar();
                        activity.startSeekBarUpdates();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // The blinking time marks the paused state; Preparing, Playing and Stopped
                        // all stop it.
                        activity.startTimeBlink();
                        break;
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        // On stop, the title is cleared unless the status text already shows the
                        // no-track string, which is then kept.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // After any state change, notifyDataSetChanged makes the list rebind its rows.
                BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

            } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {

                // With a seek bar, the position from the extra (default 0) is applied directly;
                // without one, the activity falls back to updateCurrentTime.
                if (activity.seekBar != null) {
                    int jumpPosition = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(jumpPosition);
                    String text = TimeFormat.format(jumpPosition);
                    activity.setCurrentTime(text);
                } else {
                    activity.updateCurrentTime();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                activity.refreshNowPlaying();
                String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no-track string. Real text is blanked when the
                // service's player is Stopped and the status text is not the no-track string; for
                // example, "Track 1" with a Stopped player and other status text sets the title to
                // "".
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getPlayerState() == PlayerState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))){
                            text = "";
                        }
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if (text != null) {
                    activity.setTrackTitle(text);
                }
            }
        }
    }
}
