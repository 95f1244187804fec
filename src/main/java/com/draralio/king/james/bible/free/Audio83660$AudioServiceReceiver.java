package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio83660$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The <code>Audio83660</code> instance that is updated upon the
	 * received broadcasts.
	 */
	final Audio83660 owner;
	/**
	 * @param owner The <code>Audio83660</code> instance which is updated
	 * upon the received broadcast(s).
	 */
		public Audio83660$AudioServiceReceiver (Audio83660 owner) { 
		super();
		this.owner = owner;
			 
	}
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		// All broadcasts are ignored while the owner reports that the service is not running.
		boolean serviceRunning = this.owner.isServiceRunning();
		if ( serviceRunning ) {
			if ( "com.draralio.king.james.bible.free.broadcast.STATE_CHANGED".equals( action ) ) {
				String stateString =
						intent.getStringExtra( "com.draralio.king.james.bible.free.extra.STATE" );
				intent.getIntExtra( "com.draralio.king.james.bible.free.extra.PLAYER_TYPE"
								, 0 );
				// A missing or unknown state string makes valueOf throw, because stateString is
				// not checked.
				PlayerState state = PlayerState.valueOf( stateString );
				switch ( state ) {
				case Preparing:
					if ( this.owner.audioService != null ) {
						this.owner.setNowPlayingText(this.owner.audioService.getNowPlayingText());
					}
					this.owner.setPlaying(true);
					this.owner.updateButtons();
					// Reset the seek bar of the currently playing track
					if ( this.owner.seekBar != null ) {
						this.owner.seekBar.setProgress(0);
					}
					// Reset the playback time text
					this.owner
					.setPlaybackTimeText( "0:00" );
				break;
				case Stopped:
					// onPlayerStopped runs before setPlaying(false) and updateButtons.
					this.owner.onPlayerStopped();
					this.owner.setPlaying(false);
					this.owner.updateButtons();
					// On the Stopped state, the now-playing text is cleared
					if ( this.owner.nowPlayingText != null
							&& ! this.owner.nowPlayingText.equals(
									this.owner.getString( R.string.no_track ) ) ) {
						this.owner
						.setNowPlayingText(
								"" );
					}
					break;
				case Playing:
					Audio83660.refreshPlaybackState();
					this.owner.updatePlayerViews();
					this.owner.setPlaying(true);
					this.owner.updateButtons();
					break;
				case Paused:
					this.owner.setPlaying(false);
					this.owner.onPlayerPaused();
					break;
				default:
					break;
				}
				// Any state change refreshes the track list.
				BaseAdapter tracksListAdapter =
						(BaseAdapter) this.owner.getListAdapter();
				if ( tracksListAdapter != null ) {
					tracksListAdapter.notifyDataSetChanged();
				}
			} else if ( "com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED".equals( action ) ) {
				if ( this.owner.seekBar != null ) {
					// Get the current seek position of the player
					int currentTime =
							intent.getIntExtra(
									"com.draralio.king.james.bible.free.extra.SEEK_POSITION", 0 );
					this.owner.seekBar
					.setProgress( currentTime );
					// Update the playback time text along with the seek bar
					this.owner
					.setPlaybackTimeText(
							Audio83660.formatTime(
									currentTime ) );
				} else {
					// Without a seek bar the position is dropped and the bar is initialised
					// instead.
					Audio83660.initSeekBar();
				}
			} else if ( "com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
				Audio83660.onNowPlayingTextChanged();
				String nowPlayingText =
						intent.getStringExtra( "com.draralio.king.james.bible.free.extra.NOW_PLAYING_TEXT" );
				if ( nowPlayingText == null
						|| nowPlayingText.length() == 0 ) {
					// An empty or missing text is shown as the "no track" string rather than left
					// blank.
					nowPlayingText = this.owner.getString( R.string.no_track );
				} else if ( this.owner.audioService != null
						&& this.owner.audioService.getPlayerState() == PlayerState.Stopped ) {
					// On the Stopped state, the now-playing text is cleared
					//   unless it already shows the "no track" text
					if ( this.owner.nowPlayingText != null
							&& ! this.owner.nowPlayingText.equals(
									this.owner.getString( R.string.no_track ) ) ) {
						nowPlayingText =
								"";
					}
				}
				this.owner.setNowPlayingText(
						nowPlayingText );
			} else if ( "com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED".equals( action ) ) {
				// Nothing to do when the track changes
			} else if ( "com.draralio.king.james.bible.free.broadcast.ERROR".equals( action ) ) {
				String errorMessage =
						intent.getStringExtra( "com.draralio.king.james.bible.free.extra.ERROR_MESSAGE" );
				if ( errorMessage != null ) {
					this.owner.setNowPlayingText( errorMessage );
				}
			}
		}
	}
}
