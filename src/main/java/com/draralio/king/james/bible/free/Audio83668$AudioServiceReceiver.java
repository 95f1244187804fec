/*
 * Updates an Audio83668 activity's player controls from the audio service's broadcasts: state
 * changes, seek position, now-playing text and error messages each adjust the track title, seek
 * bar, elapsed-time text or list. Nothing is done while the activity's playlist is not active.
 */
package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83668$AudioServiceReceiver extends BroadcastReceiver {
    final Audio83668 activity;

    /**
     * The activity is passed in and kept final, so each receiver instance drives one activity.
     */
    public Audio83668$AudioServiceReceiver(Audio83668 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlaylistActive()) {
            if ("com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.draralio.king.james.bible.free.extra.STATE");
                intent.getIntExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold a PlayerState constant name; valueOf throws on null or
                // any other text.
                switch (PlayerState.valueOf(state)) {
                    // Preparing resets the seek bar to 0 and the elapsed time to 0:00 before the
                    // new track plays, and takes the title from the service when one is bound.
                    case Preparing:
                        if (this.activity.audioService != null)
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        Audio83668.access$3900(this.activity, true);
                        Audio83668.access$6100(this.activity);
                        if (this.activity.seekBar != null)
                            this.activity.seekBar.setProgress(0);
                        this.activity.setCurrentTime("0:00");
                        break;
                    // Stopped blanks the title unless statusText is null or already equals the
                    // no_track text, so that message stays shown.
                    case Stopped:
                        Audio83668.access$6500(this.activity);
                        Audio83668.access$3900(this.activity, false);
                        Audio83668.access$6100(this.activity);
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                            this.activity.setTrackTitle("");
                        break;
                    case Playing:
                        Audio83668.access$3300();
                        this.activity.scrollToPlaying();
                        Audio83668.access$3900(this.activity, true);
                        Audio83668.access$6100(this.activity);
                        break;
                    case Paused:
                        Audio83668.access$3900(this.activity, false);
                        Audio83668.access$6800(this.activity);
                        break;
                    default:
                        break;
                }
                // After any state change the list adapter is told its data changed, so rows are
                // redrawn for the new state.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            } else if ("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position defaults to 0 when the extra is absent and sets both the seek
                    // bar and the formatted elapsed time.
                    int position = intent.getIntExtra("com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio83668.formatTime(position));
                } else {
                    Audio83668.access$4000();
                }
            } else if ("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio83668.access$4400();
                String text = intent.getStringExtra("com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no_track string; non-empty text is blanked while
                // the service is stopped, matching the Stopped case, unless statusText is null or
                // already the no_track text.
                if ((text != null) && (text.length() != 0)) {
                    if ((this.activity.audioService != null) && (this.activity.audioService.getPlayerState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
                        text = "";
                } else {
                    text = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(text);
            } else if (!"com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals(action)
                    && "com.draralio.king.james.bible.free.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.draralio.king.james.bible.free.extra.ERROR_MESSAGE");
                if (message != null)
                    this.activity.setTrackTitle(message);
            }
        }
    }
}
