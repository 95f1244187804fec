/*
 * Shows an audio playlist in a list with play, pause, stop, previous and next controls, and drives
 * a bound AudioService for playback and an AudioCacheService for downloads. The playlist is either
 * built at once from resource arrays or, when it is expandable, loaded, expanded and saved
 * asynchronously by Audio83633_PlaylistManager. Shuffle and repeat modes are stored in the shared
 * preferences file named by TAG and copied onto both the activity's playlist and the service's
 * playlist. Broadcast receivers for the service, ringtone, playlist-manager and cache actions are
 * registered in onStart and unregistered in onStop. The track info flow runs from context menu to
 * progress dialog, background task, handler post and info dialog.
 */
package com.draralio.king.james.bible.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * A list activity whose rows map to playlist indices as playlistOffset + row position. The
 * activity is its own OnClickListener, so one onClick dispatches every control button by view id.
 * Package-level static helpers that take the activity as a parameter give other classes access to
 * its private members.
 */
public class Audio83633 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Format a time value for display
	 * @param time Time value
	 * @return Formatted time
	 */
	static String formatTime(final int time)
	{
		return TimeFormat.format(time);
	}

	/**
	 * Generate descriptive message for {@link AudioItem}
	 * @param item Item to be described
	 * @return Descriptive message
	 */
	private String describeItem(final AudioItem item)
	{
		// The result is always wrapped in the listening_to string, so a null item or an item with
		// no title and no URI still yields that string around an empty text.
		String text;
		if (item != null)
		{
			text = item.getTitle();
			if (text != null && text.length() > 0)
			{
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;

				// Extras appear only when the title is non-empty. Each present extra is joined by
				// ", " inside parentheses, and missing ones are skipped. Example: title "T", no
				// artist, album "B", year "Y" gives "T (B, Y)".
				if (hasArtist || hasAlbum || hasYear)
				{
					final StringBuilder extendedText = new StringBuilder(text);
					extendedText.append(" (");

					if (hasArtist)
					{
						extendedText.append(artist);
						if (hasAlbum)
						{
							extendedText.append(", ").append(album);
						}
						if (hasYear)
						{
							extendedText.append(", ").append(year);
						}
					}
					else if (hasAlbum)
					{
						extendedText.append(album);
						if (hasYear)
						{
							extendedText.append(", ").append(year);
						}
					}
					else if (hasYear)
					{
						extendedText.append(year);
					}

					extendedText.append(")");
					text = extendedText.toString();
				}

				// A public URI is appended after a space. With a URI of "u", the example above
				// becomes "T (B, Y) u".
				if (item.hasPublicUri())
				{
					final StringBuilder extended = new StringBuilder(text);
					if (text.length() > 0)
					{
						extended.append(" ");
					}
					extended.append(item.getUri());
					text = extended.toString();
				}
			}
			else
			{
				// With no title, the URI alone is used, and artist, album and year are ignored.
				// The public-URI check does not apply on this path.
				final String url = item.getUri();
				if (url != null && url.length() > 0)
				{
					text = item.getUri();
				}
				else
				{
					text = "";
				}
			}
		}
		else
		{
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Set Ringtone for specified playlist item.
	 * @param position Item index
	 * @param ringtoneType Ringtone type
	 */
	private void setRingtoneFor(final int position, final int ringtoneType)
	{
		// Checks run in this order: mounted external storage, then an existing playlist, then a
		// valid index, then a non-live item, then the phone-type check. Each failure shows its own
		// toast and starts nothing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					// getRingtoneTypeName throws IllegalArgumentException for any type other than
					// ringtone, notification or alarm, so callers must pass one of the three
					// RingtoneManager constants.
					if (item.getType().isLiveStream())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (isPhoneIdle() == false && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
								.show();
					}
					else
					{
						// The work is done in SetRingtoneService, which receives the item, the
						// playlist folder and the type. The activity listens for
						// SET_RINGTONE_COMPLETE and SET_RINGTONE_ERROR through
						// setRingtoneReceiver, which is registered only between onStart and
						// onStop.
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// external storage not ready
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Load saved playlist
	 * @param expirationTime Maximum age of the saved playlist in milliseconds
	 */
	private void loadPlaylist(final long expirationTime)
	{
		// The load runs in the manager service, not here. The playlist is read from the named JSON
		// file, limited by the given maximum age. onCreate passes 0 when track info was showing or
		// pending, otherwise DAY_IN_MILLISECONDS; onRestart passes DAY_IN_MILLISECONDS.
		final Intent intent = new Intent(PLAYLIST_LOAD_ACTION, null, this, Audio83633_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83633_playlist.json");
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.MAX_AGE_MILLISECS",
				expirationTime);
		startService(intent);
	}

	/**
	 * Build Adapter and populate ListView
	 * @param list ListView
	 */
	private void refreshList(final ListView list)
	{
		// A null ListView does nothing at all, including no scroll restore and no auto-play.
		if (list != null)
		{
			// The adapter is created once. Later calls only swap the playlist into it, so the list
			// keeps its adapter instance across reloads.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio83633));
			}
			else
			{
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// Restore previous position
			final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			// The values read here are written by savePlaylistPosition under the same keys
			// ("listIndex", "listTop"). Both default to 0, which means the top of the list on
			// first run.
			if (preferences != null)
			{
				final int index = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// needsListRefresh is a one-shot request: it starts track 0 when the service is
			// stopped, or when it is paused on a different playlist. The flag is then cleared,
			// even when nothing was started, so a later refresh does not restart playback.
			if (needsListRefresh == true && playlist != null && audioService != null)
			{
				final boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// A service paused on this same playlist is left paused, so a refresh does not
				// override a pause the user made.
				if (audioService.isStopped() || (audioService.isPaused() == true && isPlayingPlaylist == false))
				{
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/**
	 * Package-level static bridge to the private refreshList.
	 */
	static void refreshListFor(final Audio83633 activity, final ListView list)
	{
		activity.refreshList(list);
	}

	/**
	 * Fill the track info fields from the item and its stream metadata.
	 * @param activity Activity to be updated
	 * @param item Item to be described
	 * @param metadata Stream metadata for the item
	 */
	static void onLoadTrackInfo(final Audio83633 activity, final AudioItem item, final StreamMetadata metadata)
	{
		// The comparison with StreamMetadata.empty() is by reference, so only that exact instance
		// counts as no metadata. postTrackInfo passes it when the stream HTML lookup is skipped.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			// The title is the item title, two line separators, then the stream's song title.
			// Example: "Station" and "Song" give "Station", a blank line, then "Song". With an
			// empty song title, the item title alone is used.
			final String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			}
			else
			{
				activity.trackInfoTitle = item.getTitle();
			}
			// Builds a five-line summary: online or offline (status non-zero means online),
			// current and unique listeners, peak listeners, maximum listeners and bitrate. The
			// lines are joined with the platform line separator.
			activity.mTrackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.mTrackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those sections.
		// The description always comes from the item, so the item must be non-null on every path.
		activity.mTrackInfoArtist = "";
		activity.mTrackInfoAlbum = "";
		activity.mTrackInfoYear = "";
		activity.mTrackInfoDescription = item.getDescription();
	}

	/**
	 * Clear the running lookup and hand the result to the UI thread
	 * @param item Item that was looked up
	 * @param metadata Metadata found for the item
	 */
	private void postTrackInfo(final AudioItem item, final StreamMetadata metadata)
	{
		// The loader and item are cleared before posting. This way a new lookup can start, and
		// onSaveInstanceState no longer saves a "GettingTrackInfo" item for a finished lookup.
		trackInfoLoader = null;
		trackInfoItem = null;
		if (handler != null)
		{
			// handler is created when the activity object is constructed, so the runnable runs on
			// that thread's looper rather than on the task's thread.
			handler.post(new TrackLoadedRunnable2(this, item, metadata));
		}
	}

	/**
	 * Set visual playlist indicator to reflect shuffle state.
	 * @param mode Playlist mode
	 */
	private void updateShuffleIndicator(final PlaylistMode mode)
	{
		// Show shuffle enabled indicator
		final ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null)
		{
			// mode must be non-null, since a switch on a null enum throws NullPointerException.
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode)
			{
				case SEQUENTIAL:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Set playlist mode and update visual indicator of the specified mode and, if specified, display informational
	 * message.
	 * @param mode Playlist mode
	 * @param message (OPTIONAL) If specified, this message will be displayed in a toast
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String message)
	{
		// The activity's playlist is reshuffled on every switch to SHUFFLE, including when it was
		// already in shuffle mode.
		if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		// The service playlist gets the same mode. It is shuffled only when it does not hold the
		// same tracks as the activity playlist, or when there is no activity playlist. When the
		// tracks match, it keeps its current order.
		Playlist servicePlaylist = null;
		if (audioService != null)
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE && (playlist != null ? servicePlaylist.hasSameTracks(playlist) == false : true))
			{
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);

		// The mode is stored by enum name in the TAG preferences file. getPlaylistMode reads it
		// back from there, so this write is what later reads and menus see. commit writes
		// synchronously.
		final SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		if (settings != null)
		{
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_MODE_SETTING, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Set visual playlist indicator to reflect repeat mode.
	 * @param mode Repeat mode
	 */
	private void updateRepeatIndicator(final RepeatMode mode)
	{
		// Show repeat mode indicator
		final ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null)
		{
			switch (mode)
			{
				case OFF:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Set AudioService repeat mode and update visual indicator of the specified mode and, if specified, display
	 * informational message.
	 * @param mode Repeat mode
	 * @param message (OPTIONAL) If specified, this message will be displayed in a toast
	 */
	private void setRepeatMode(final RepeatMode mode, final String message)
	{
		// Repeat mode is set on the service and on the activity playlist independently; either may
		// be missing. The preference is still written, so the choice survives even with no
		// playlist or service.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		final SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		if (settings != null)
		{
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(REPEAT_MODE_SETTING, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
		{
			showToast(message);
		}
	}

	/**
	 * Show either the play or the pause button.
	 * @param isPrepared Whether the service is playing
	 */
	private void updatePlayPauseButtons(final boolean isPrepared)
	{
		// The pause button shows only when the service is playing and holds this activity's
		// playlist. Exactly one of the two buttons is visible whenever both views exist. Both
		// views are looked up lazily and cached.
		final boolean isPlaying = isPrepared && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlaying)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isPlaying)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean alwaysTrue()
	{
		return true;
	}

	/**
	 * @return True if the cached file for the specified URL exists
	 */
	static boolean isCached(final Audio83633 activity, final String url)
	{
		// False when the cache service is not bound or the URL is null or empty. Otherwise the
		// answer comes from whether the file at the path the cache service gives for that URL
		// exists.
		return activity.audioCacheService != null && url != null && url.length() > 0
				&& new File(activity.audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Test whether the specified HTML is different from the most recently received HTML.
	 * @param html HTML to be tested
	 * @return True if HTML is different from lastHtml; false otherwise
	 */
	private boolean isNewHtml(final String html)
	{
		// A null address is never new. The comparison is with lastHtml, which is restored from
		// saved state under "LastBad7Html". onPrepareDialog skips the stream fetch when the
		// address is not new.
		return html != null && html.equals(lastHtml) == false;
	}

	/**
	 * Play the track with the specified index
	 * @param index Track playlist index
	 */
	private void playTrack(final int index)
	{
		// Set current index so notifications are correct
		if (playlist != null)
		{
			// index is a playlist index. onListItemClick and the context menu add playlistOffset
			// before calling.
			playlist.setCurrentIndex(index);
		}
		// The list adapter must already be set, since refreshList installs it. The same index is
		// passed to the adapter's getItem. Nothing happens while the service is not bound.
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null)
		{
			// Set the AudioService's playlist
			audioService.setPlaylist(playlist);
			audioService.preparePlaylist();
			audioService.setAutoResume(false);

			// The play action and the target class both come from the service instance, and the
			// track index goes in the TRACK_INDEX extra.
			final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar take the title from the service
			// again, because it sets the title only while trackTitleView is null.
			trackTitleView = null;
			// On the first play before binding completes, the same intent is used to bind.
			// serviceBinding stops onStart from starting a second bind while this one is pending.
			if (serviceBound == false)
			{
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				// Reposition the SeekBar
				updateSeekBar();
			}
		}
	}

	/**
	 * Package-level static bridge to the private postTrackInfo.
	 */
	static void postTrackInfoFor(final Audio83633 activity, final AudioItem item, final StreamMetadata metadata)
	{
		activity.postTrackInfo(item, metadata);
	}

	/**
	 * Hand the specified playlist to the AudioService, keeping the current track where possible.
	 * @param activity Activity whose service is updated
	 * @param playlist New playlist
	 */
	static void syncServicePlaylist(final Audio83633 activity, final Playlist playlist)
	{
		// Nothing is handed over while the service is unbound or the new playlist is null. With no
		// service playlist, the new one is given to the service as is.
		if (activity.audioService != null && playlist != null)
		{
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.sync();
				// When the service holds this activity's own playlist object state, index matching
				// is skipped and only the player state is copied.
				if (!servicePlaylist.isIdenticalTo(activity.playlist))
				{
					// If the service is playing a different playlist, the method returns without
					// replacing it, so loading a playlist never interrupts other playback.
					if (!servicePlaylist.isSamePlaylist(playlist))
					{
						return;
					}
					// The current index is taken from the service playlist unless it is -1 or
					// points at a different item than the service's current item. In that case the
					// current item is looked up in the new playlist, first as an item, then by
					// URI.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))
					{
						final AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = playlist.indexOf(currentItem);
							if (index == -1)
							{
								index = playlist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// unchanged.
					if (playlist.isValidIndex(index))
					{
						playlist.setCurrentIndex(index);
					}
				}
				// Player state is copied so the new playlist reports playing or paused the same
				// way the old one did.
				playlist.setPlayerState(activity.audioService.getPlayerState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.preparePlaylist();
		}
	}

	static void updatePlayPauseButtonsFor(final Audio83633 activity, final boolean isPrepared)
	{
		activity.updatePlayPauseButtons(isPrepared);
	}

	/**
	 * Display toast message
	 * @param message Message to display
	 */
	private void showToast(final String message)
	{
		// Null or empty messages are ignored. A single Toast is created lazily and reused, with
		// its text replaced for each new message.
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean alwaysFalse()
	{
		return false;
	}

	static boolean isNewHtmlFor(final Audio83633 activity, final String html)
	{
		return activity.isNewHtml(html);
	}

	/**
	 * Get human-readable ringtone type name for specified Ringtone type
	 * @param ringtoneType Ringtone type
	 * @return Human-readable name
	 */
	private String getRingtoneTypeName(final int ringtoneType)
	{
		// Maps a RingtoneManager type to its display string; any other value throws
		// IllegalArgumentException.
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Update the total time display
	 * @param time Time value
	 */
	private void setTotalTime(final String time)
	{
		// The view is looked up once and cached. onStop does not clear this cache, unlike
		// trackTitleView and seekBar.
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
	}

	static boolean alwaysTrueToo()
	{
		return true;
	}

	/**
	 * Package-level static setter that resets the dialog scroll position and returns the new
	 * value, 0.
	 */
	static int resetTrackInfoScrollY(final Audio83633 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Update the current time display
	 * @param time Time value
	 */
	final void setCurrentTime(final String time)
	{
		// Same lazy lookup and caching as setTotalTime. The text is expected as already formatted
		// time, such as "0:00".
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	static boolean alwaysFalseToo()
	{
		return false;
	}

	/**
	 * Package-level static setter that clears the pending track-info item and returns null.
	 */
	static AudioItem clearTrackInfoItem(final Audio83633 activity)
	{
		activity.trackInfoItem = null;
		return null;
	}

	/**
	 * Expand the current playlist to include any tracks normally generated by an underlying program.
	 */
	final void expandPlaylist()
	{
		// The intent is built first, but it is sent only when the expander produces a playlist.
		final Intent intent = new Intent(PLAYLIST_EXPAND_ACTION, null, getApplicationContext(),
				Audio83633_PlaylistManager.class);
		// The playlist is built with the same folder and source as in onCreate. Shuffle and repeat
		// modes come from preferences, so the expanded list keeps the user's modes.
		final Playlist newPlaylist = new PlaylistExpander(this)
				.setFolder("Audio83633/playlist_513012_530702_83633")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
				.setActivityClassName(getClass().getName())
				.build();

		if (newPlaylist != null)
		{
			// The new playlist is handed to the manager through a static setter before the service
			// is started, so the service can work on it when the intent arrives.
			Audio83633_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio83633_track_files);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio83633_track_titles);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio83633_track_descriptions);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio83633_track_types);
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
					"Audio83633_playlist.json");
			// The resource array ids let the manager read the tracks. SAVE_AFTER_EXPANDING asks it
			// to write the result to the same JSON file that loadPlaylist reads.
			intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		}
		else
		{
			// On failure the existing list is redrawn, so the user still sees the current
			// playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Update the title of the current track
	 * @param title Track title
	 */
	final void setTrackTitle(final String title)
	{
		// statusText is saved under "StatusText" and replayed through this method in onCreate.
		// This restores the title after recreation even before the service reports it.
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * Package-level static setter that clears the running track-info task reference and returns
	 * null.
	 */
	static TrackInfoTask clearTrackInfoLoader(final Audio83633 activity)
	{
		activity.trackInfoLoader = null;
		return null;
	}

	/**
	 * Get repeat mode setting.
	 * @return Repeat mode
	 */
	final RepeatMode getRepeatMode()
	{
		// mode is null only when getSharedPreferences returns null. Because a default is passed, a
		// missing key yields OFF, so the playlist, service or fallback modes below are reached
		// only without a preferences object.
		RepeatMode mode = null;
		final SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		if (settings != null)
		{
			// valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
			// name. Example: a stored "ONE_TRACK" gives ONE_TRACK.
			mode = RepeatMode
					.valueOf(settings.getString(REPEAT_MODE_SETTING, RepeatMode.OFF.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Get playlist mode setting.
	 * @return Playlist mode
	 */
	final PlaylistMode getPlaylistMode()
	{
		// Same scheme as getRepeatMode: the preference wins, SEQUENTIAL is the default for a
		// missing key, and the playlist, service or SEQUENTIAL fallbacks are reached only without
		// a preferences object.
		PlaylistMode mode = null;
		final SharedPreferences settings = getSharedPreferences(TAG, Context.MODE_PRIVATE);
		if (settings != null)
		{
			mode = PlaylistMode.valueOf(settings.getString(PLAYLIST_MODE_SETTING,
					PlaylistMode.SEQUENTIAL.name()));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Save the list scroll position and the playlist state
	 */
	private void savePlaylistPosition()
	{
		// Saves the first visible row and its pixel offset. Example: if row 5 is the first visible
		// row and its top is 12 px above the list's top, this saves index 5 and top -12, which
		// refreshList passes to setSelectionFromTop.
		final int index = getListView().getFirstVisiblePosition();
		final View view = getListView().getChildAt(0);
		// An empty list has no child, so the offset defaults to 0.
		final int top = view == null ? 0 : view.getTop();
		final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				// Player state (by enum name) and current index are stored only when a playlist
				// exists. The position keys are written either way.
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * @return true if the currently prepared playlist is now playing; false otherwise
	 */
	final boolean isPlayingPlaylist()
	{
		// True whenever the service holds the same playlist, whether it is playing, paused or
		// stopped. onClick and updateSeekBar use it to decide whether the controls act on the
		// service.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	static void startProgressTicker(final Audio83633 activity)
	{
		// Both the ticker and the time view must exist. The time view is made visible after the
		// ticker starts.
		if (activity.progressUpdater != null && activity.currentTimeView != null)
		{
			activity.progressUpdater.start();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @return True if there is no telephony manager or the device has a phone radio
	 */
	private boolean isPhoneIdle()
	{
		// Returns true when there is no TelephonyManager or when the phone type is anything but
		// PHONE_TYPE_NONE. It returns false only on devices that report no phone radio.
		final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * @return Intent that shares what is being listened to
	 */
	private Intent buildShareIntent()
	{
		String shareText = "";
		// The service branch is used only while the service has a current track, even if that
		// track comes from another playlist.
		if (audioService != null && audioService.hasCurrentTrack())
		{
			final String trackTitle = audioService.getNowPlayingText();
			// Text equal to the no_track string is treated as no title, so shares never say you
			// are listening to that text.
			if (trackTitle != null && trackTitle.length() > 0 && trackTitle.equals(getString(R.string.no_track)) == false)
			{
				shareText = getString(R.string.listening_to, trackTitle);
			}

			final AudioItem currentItem = audioService.getCurrentItem();
			// A public URI is appended after a space, or used alone when there was no title.
			if (currentItem != null && currentItem.hasPublicUri())
			{
				if (shareText.length() > 0)
				{
					shareText += " ";
				}
				shareText += currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			shareText = describeItem(playlist.getCurrentItem());
		}
		// If nothing else produced text, the share falls back to listening_to around the app title
		// for the current theme mode.
		final String text = shareText.length() == 0
				? getString(R.string.listening_to, ActivityHelper.getAppTitle(this, themeMode))
				: shareText;

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * Show the progress indicator in the refresh action, or remember to once the action exists
	 */
	private void showProgressAction()
	{
		// The refresh menu item exists only after onCreateOptionsMenu. Until then, progressPending
		// records the request, and onCreateOptionsMenu replays it. The flag is also saved as
		// "StartProgressWhenActionReady" across recreation.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	/**
	 * Package-level static helper that finds the seek bar if it is not cached, moves it to 0, and
	 * shows "0:00" as the current time.
	 */
	static void resetSeekBar(final Audio83633 activity)
	{
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	/**
	 * Remove the progress indicator from the refresh action
	 */
	final void hideProgressAction()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Bring the seek bar, time displays and buttons up to date with the AudioService
	 */
	final void updateSeekBar()
	{
		// The seek bar is always looked up again, because onStop sets the cached reference to
		// null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// The bar is enabled only when the service is bound and holds this activity's
			// playlist. Otherwise it is disabled, and the play/pause buttons are left as they are.
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack())
				{
					// The maximum is the service duration in the same units as getCurrentPosition,
					// so progress maps one to one onto the bar.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					final int position = audioService.getCurrentPosition();
					// A position or duration of -1 from the service means the value is unknown,
					// and it is shown as "0:00" instead of being formatted.
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormat.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					final int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTime(TimeFormat.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}

					// positionUpdater is posted on the bar's queue only while the service is
					// playing, one second from now.
					if (audioService.isPlaying())
					{
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new listener is installed on every call; it replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener8(this));

				// Here the service's isPlaying decides the button state, combined inside with
				// isPlayingPlaylist.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Save playlist
	 */
	final void savePlaylist()
	{
		// The playlist is handed to the manager through the static setter before the SAVE intent
		// is started, and is written to the same JSON file that loadPlaylist reads.
		final Intent intent = new Intent(PLAYLIST_SAVE_ACTION, null, this, Audio83633_PlaylistManager.class);
		intent.putExtra("com.draralio.king.james.bible.free.PlaylistManager.extra.FILENAME",
				"Audio83633_playlist.json");
		Audio83633_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void stopProgressTicker(final Audio83633 activity)
	{
		if (activity.progressUpdater != null)
		{
			activity.progressUpdater.stop();
		}
	}

	/**
	 * Package-level static helper that redraws both indicators from the preference values.
	 */
	static void updateModeIndicators(final Audio83633 activity)
	{
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	/**
	 * Package-level static bridge that plays playlist index 0.
	 */
	static void playFirstTrack(final Audio83633 activity)
	{
		activity.playTrack(0);
	}

	/**
	 * Package-level static setter that cancels the pending auto-play in refreshList and returns
	 * false.
	 */
	static boolean clearNeedsListRefresh(final Audio83633 activity)
	{
		activity.needsListRefresh = false;
		return false;
	}

	/**
	 * Package-level static setter that clears the playlist loader reference and returns null.
	 */
	static PlaylistLoader clearPlaylistTask(final Audio83633 activity)
	{
		activity.playlistTask = null;
		return null;
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		LifecycleHelper.checkActivity(this);
		super.onBackPressed();
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view)
	{
		if (view != null)
		{
			final int id = view.getId();
			if (id == R.id.play)
			{
				// Play always hands the activity playlist to the service and prepares it, so the
				// service then plays this list even if it was on another one. The track index
				// defaults to 0 when there is no playlist.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.preparePlaylist();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.draralio.king.james.bible.free.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// When the service holds this playlist, previous and next are sent to the service.
				// Otherwise only the local cursor moves, and the rows are redrawn so the
				// highlighted current track follows it.
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Toggle shuffle state and tell user about it
				final PlaylistMode mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL counts as shuffle, so the toggle switches it to
				// SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Change repeat mode
				final RepeatMode mode = getRepeatMode();
				// Each click advances the cycle OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with
				// a toast naming the new mode.
				switch (mode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		boolean handled = false;
		// The item id carries the list row position, because onCreateContextMenu adds every entry
		// with info.position as its item id. The group id selects the action.
		final int position = item.getItemId();
		if (position != ListView.INVALID_POSITION)
		{
			// Row position plus playlistOffset gives the playlist index, as in onListItemClick.
			final int index = playlistOffset + position;
			switch (item.getGroupId())
			{
				case CONTEXT_GROUP_TRACK_INFO:
					if (playlist != null)
					{
						final AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioItem.getType().isLiveStream();
							// trackInfoItem must be set before showDialog, because onPrepareDialog
							// for GET_TRACK_INFO_DIALOG_ID reads it to start the lookup.
							trackInfoItem = audioItem;
							showDialog(GET_TRACK_INFO_DIALOG_ID);
						}
					}
					handled = true;
					break;
				case CONTEXT_GROUP_SET_RINGTONE:
					// The enable flags are checked again here, so a disabled action does nothing
					// even if its entry reaches this method. The item still counts as handled.
					if (ringtoneEnabled)
					{
						setRingtoneFor(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case CONTEXT_GROUP_SET_NOTIFICATION_SOUND:
					if (notificationEnabled)
					{
						setRingtoneFor(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case CONTEXT_GROUP_SET_ALARM_SOUND:
					if (alarmEnabled)
					{
						setRingtoneFor(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case CONTEXT_GROUP_SHARE_ITEM:
					if (shareEnabled)
					{
						Intent intent = null;
						if (playlist != null)
						{
							final AudioItem item1 = playlist.getItem(index);
							if (item1 != null)
							{
								final String description = describeItem(item1);
								// describeItem never returns an empty string for a non-null item,
								// since it wraps its text in listening_to. The app-title text is
								// used only if that resource formats to nothing.
								final String shareText = description.length() == 0
										? getString(R.string.listening_to,
												ActivityHelper.getAppTitle(this, this.themeMode))
										: description;

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					handled = true;
					break;
				// Live streams and items not marked cacheable are never queued. With the cache
				// service bound, the download is queued directly; otherwise a DOWNLOAD intent
				// starts the service.
				case CONTEXT_GROUP_CACHE_DOWNLOAD_BACKGROUND:
					if (playlist != null)
					{
						final AudioItem item1 = playlist.getItem(index);
						if (item1 != null && item1.isCacheable() && item1.getType().isLiveStream() == false)
						{
							if (audioCacheService != null)
							{
								// The fallback intent for this group carries AUTOPLAY true, and
								// the bound call passes true as its third argument. The stream
								// group below passes false in both forms.
								audioCacheService.queueDownload(item1.getUri(), false, true);
							}
							else
							{
								final Intent intent = new Intent(
										"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				case CONTEXT_GROUP_CACHE_DOWNLOAD_STREAM:
					if (playlist != null)
					{
						final AudioItem item1 = playlist.getItem(index);
						if (item1 != null && item1.isCacheable() && item1.getType().isLiveStream() == false)
						{
							if (audioCacheService != null)
							{
								audioCacheService.queueDownload(item1.getUri(), false, false);
							}
							else
							{
								final Intent intent = new Intent(
										"com.draralio.king.james.bible.free.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item1.getUri());
								intent.putExtra("com.draralio.king.james.bible.free.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				// Cancelling needs the bound cache service; there is no intent fallback as for
				// download and delete.
				case CONTEXT_GROUP_CACHE_CANCEL:
					if (playlist != null && audioCacheService != null)
					{
						final AudioItem item1 = playlist.getItem(index);
						if (item1 != null)
						{
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
					handled = true;
					break;
				// Both play groups do the same thing: play the row's playlist index.
				case CONTEXT_GROUP_PLAY_TRACK:
					playTrack(index);
					handled = true;
					break;
				case CONTEXT_GROUP_PLAY_SELECTED:
					playTrack(index);
					handled = true;
					break;
				case CONTEXT_GROUP_PAUSE_TRACK:
					handled = true;
					// Pause and stop act only when the service holds this playlist and the chosen
					// row is its current track. Auto-resume is turned off first, so playback is
					// not restarted on its own.
					if (audioService != null)
					{
						if (playlist != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index))
							{
								audioService.preparePlaylist();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getPauseAction(), null, this,
										audioService.getClass()));
							}
						}
					}
					break;
				case CONTEXT_GROUP_STOP_TRACK:
					handled = true;
					if (audioService != null)
					{
						if (playlist != null)
						{
							if (playlist.isSamePlaylist(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index))
							{
								audioService.preparePlaylist();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getStopAction(), null, this,
										audioService.getClass()));
							}
						}
					}
					break;
				case CONTEXT_GROUP_RESTART_TRACK:
					handled = true;
					if (audioService != null)
					{
						// For the current track of the service's playlist, restart seeks to 0 and
						// resets the cached size for its URI. For any other row, only the cache
						// size is reset, which needs the cache service.
						boolean changed = false;
						if (playlist != null)
						{
							final Playlist servicePlaylist = audioService.getPlaylist();
							if (playlist.isSamePlaylist(servicePlaylist)
									&& playlist.isCurrentIndex(index))
							{
								audioService.preparePlaylist();
								audioService.setAutoResume(false);
								audioService.seekTo(0);
								if (audioCacheService != null)
								{
									audioCacheService.setSize(playlist.getItemUri(index), 0);
								}
								changed = true;
							}
							else if (audioCacheService != null)
							{
								audioCacheService.setSize(playlist.getItemUri(index), 0);
								changed = true;
							}
						}

						// Rows are redrawn only when something was changed, so their cache and
						// playing indicators update.
						if (changed)
						{
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case CONTEXT_GROUP_CACHE_DELETE:
					if (playlist != null)
					{
						final AudioItem item1 = playlist.getItem(index);
						if (item1 != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteAudio(item1.getUri());
							}
							else
							{
								final Intent intent = new Intent(
										"com.draralio.king.james.bible.free.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.draralio.king.james.bible.free.extra.FROM_URI", item1.getUri());
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				// Unknown groups go to the superclass, and its result is returned at once.
				default:
					return super.onContextItemSelected(item);
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			// Inflates the music controls into the stub. With NO_ID as the inflated id, the
			// inflated view keeps the ids from its own layout, so the findViewById calls below
			// find the buttons.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				final TextView textView = (TextView) inflated.findViewById(R.id.track_title);
				if (textView != null)
				{
					// parseColor throws IllegalArgumentException on a bad color string; in that
					// case the title keeps its layout color.
					try
					{
						textView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (final IllegalArgumentException e)
					{
						// keep the default text color
					}
				}
			}
		}

		// All control views share this activity as click listener. onClick tells them apart by id,
		// and missing views are skipped.
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}

		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}

		// -1 means no theme mode has been resolved yet for this instance.
		if (this.themeMode == -1)
		{
			this.themeMode = ActivityHelper.getThemeIndex(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActivityHelper.applyActionBarStyle(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
			ActivityHelper.setupActionBar(this, actionBar, this.themeMode);
		}

		final ListView list = getListView();
		registerForContextMenu(list);

		final View view = findViewById(R.id.background_frosting);
		if (view != null)
		{
			view.setBackgroundColor(0x7f333333);
		}

		// Restores the track info dialog state, the title and the menu flags saved in
		// onSaveInstanceState. The keys must match the ones written there.
		boolean showTrackInfo = false;
		if (savedInstanceState != null)
		{
			mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved "GettingTrackInfo" item means a lookup was still running when state was
			// saved.
			showTrackInfo = trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Auto-play in refreshList is off unless something later sets needsListRefresh.
		needsListRefresh = false;
		// A new load or build starts only when the manager is not already loading, for example
		// after a rotation during a load.
		if (Audio83633_PlaylistManager.isLoading(this) == false)
		{
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio83633_track_types,
					R.array.Audio83633_track_files);
			if (playlistIsExpandable == true)
			{
				needRefreshAction = true;
			}

			if (playlistIsExpandable)
			{
				// A maximum age of 0 is passed when track info was showing or being fetched;
				// otherwise a saved playlist up to one day old is accepted. The list is filled
				// later, once the manager reports back.
				loadPlaylist((mShowingTrackInfo == true || showTrackInfo == true) ? 0 : DAY_IN_MILLISECONDS);
			}
			else
			{
				// A non-expandable playlist is built at once from the four resource arrays, with
				// modes from preferences, and shown right away.
				playlist = new PlaylistExpander(this)
						.setFolder("Audio83633/playlist_513012_530702_83633")
						.setTracks(this, R.array.Audio83633_track_files, R.array.Audio83633_track_titles,
								R.array.Audio83633_track_descriptions, R.array.Audio83633_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName())
						.build();

				refreshList(list);
			}
		}
		else
		{
			// While a load is already running, expandability is computed only on a fresh start;
			// after recreation the saved value is kept.
			if (savedInstanceState == null)
			{
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio83633_track_types,
						R.array.Audio83633_track_files);
				if (playlistIsExpandable == true)
				{
					needRefreshAction = true;
				}
			}

			// A running expansion shows the spinner, or records it as pending until the menu
			// exists.
			if (Audio83633_PlaylistManager.isExpanding(this))
			{
				showProgressAction();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		LifecycleHelper.onActivityCreated(this);

		// Records the current display rotation in displayRotation.
		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View,
	 *      android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// menuInfo is always cast to AdapterContextMenuInfo; the menu is registered only for the
		// list view.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			final AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// info.position is used as the item id of every entry, so onContextItemSelected
				// can rebuild the playlist index from it.
				menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only when isPhoneIdle is true, the same condition
			// setRingtoneFor checks.
			if (ringtoneEnabled && isPhoneIdle())
			{
				menu.add(CONTEXT_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(CONTEXT_GROUP_SET_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(CONTEXT_GROUP_SET_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(CONTEXT_GROUP_SHARE_ITEM, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = null;

		// The Activity keeps one instance per id. Content that changes per showing is filled in
		// onPrepareDialog, which runs before each show.
		switch (id)
		{
			case ABOUT_DIALOG_ID:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG_ID:
				// The inflated view is kept in mTrackInfoView, so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(mTrackInfoView)
						.setPositiveButton(android.R.string.ok, new AudioClickResetListener(this))
						.setOnCancelListener(new AudioDismissResetListener(this))
						.create();
				break;
			// Cancelling the progress dialog goes to AudioCancelTaskListener2. The lookup itself
			// starts in onPrepareDialog.
			case GET_TRACK_INFO_DIALOG_ID:
				final ProgressDialog progDialog = new ProgressDialog(this);
				dialog = progDialog;

				progDialog.setMessage(getString(R.string.getting_track_info));
				progDialog.setIndeterminate(true);
				progDialog.setOnCancelListener(new AudioCancelTaskListener2(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built when the menu is created, so it reflects the track at that
		// moment until the menu is rebuilt.
		if (shareMenuEnabled)
		{
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null)
			{
				final ShareActionProvider shareActionProvider = (ShareActionProvider)
						shareMenuItem.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the share handling, so removing the share item does
		// not touch entries from that menu.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable playlists. A pending spinner request is
		// shown once the item exists.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showProgressAction();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		// Any running track info task is cancelled and may be interrupted. The service reference
		// and album art drawables are released.
		LifecycleHelper.onActivityDestroyed(this);
		super.onDestroy();

		if (trackInfoLoader != null)
		{
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		trackInfoItem = null;

		// Release Activity's AudioService reference
		audioService = null;

		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(final ListView list, final View view, final int position, final long id)
	{
		// Negative indices are ignored.
		final int index = playlistOffset + position;
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = false;
		// Actions left with handled false, including both shuffle entries, are also passed to
		// ActivityHelper.handleOptionsItem.
		switch (item.getItemId())
		{
			case R.id.stop:
				handled = true;
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.refresh:
				handled = true;
				savePlaylistPosition();
				expandPlaylist();
				break;
			case R.id.share:
				handled = true;
				startActivity(buildShareIntent());
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// Repeat changes from the menu apply only when a playlist exists.
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			// Jumps to the service's current track only when the service holds this playlist and
			// has a current track. The break skips the toast below.
			case R.id.goto_current_track:
				handled = true;
				if (playlist != null)
				{
					final AudioService service = audioService;
					if (service != null && playlist.isSamePlaylist(service.getPlaylist()) && service.hasCurrentTrack())
					{
						// The list row is the playlist index minus playlistOffset, the inverse of
						// the mapping used for clicks.
						getListView().setSelection(service.getPlaylist().getCurrentIndex() - playlistOffset);
						break;
					}
				}
				// This toast is shown only when this playlist has no current track in the service.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
		if (handled == false)
		{
			handled = ActivityHelper.handleOptionsItem(this, item);
		}
		// The superclass is consulted only when neither this method nor ActivityHelper handled the
		// item.
		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		// The list position and player state are saved on every pause, so refreshList can restore
		// them after a reload.
		LifecycleHelper.onActivityPaused(this);
		super.onPause();
		savePlaylistPosition();
		// Cleared here and set in onRetainNonConfigurationInstance, so it is true only during a
		// configuration-change teardown.
		retainingInstance = false;
	}

	/**
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG_ID)
		{
			// The dialog is filled only while mShowingTrackInfo is set and the view has been
			// inflated.
			if (mShowingTrackInfo == true && mTrackInfoView != null)
			{
				TextView textView = (TextView) mTrackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					// An empty or null title is shown as the track_has_no_title string.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each section (artist, album, year, stream metadata, description) shows its
				// heading, divider line and text only when its text is non-empty, and hides all
				// three otherwise.
				View includedLayout = mTrackInfoView.findViewById(R.id.artist_heading);
				View lineView = mTrackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.artist_text);
				if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0)
				{
					if (includedLayout != null)
					{
						includedLayout.setVisibility(View.VISIBLE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(mTrackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (includedLayout != null)
					{
						includedLayout.setVisibility(View.GONE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				includedLayout = mTrackInfoView.findViewById(R.id.album_heading);
				lineView = mTrackInfoView.findViewById(R.id.album_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.album_text);
				if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0)
				{
					if (includedLayout != null)
					{
						includedLayout.setVisibility(View.VISIBLE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(mTrackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (includedLayout != null)
					{
						includedLayout.setVisibility(View.GONE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				includedLayout = mTrackInfoView.findViewById(R.id.year_heading);
				lineView = mTrackInfoView.findViewById(R.id.year_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.year_text);
				if (mTrackInfoYear != null && mTrackInfoYear.length() > 0)
				{
					if (includedLayout != null)
					{
						includedLayout.setVisibility(View.VISIBLE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(mTrackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (includedLayout != null)
					{
						includedLayout.setVisibility(View.GONE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				includedLayout = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = mTrackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.shoutcast_text);
				if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0)
				{
					if (includedLayout != null)
					{
						includedLayout.setVisibility(View.VISIBLE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(mTrackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (includedLayout != null)
					{
						includedLayout.setVisibility(View.GONE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				includedLayout = mTrackInfoView.findViewById(R.id.description_heading);
				lineView = mTrackInfoView.findViewById(R.id.description_line);
				textView = (TextView) mTrackInfoView.findViewById(R.id.description_text);

				if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0)
				{
					if (includedLayout != null)
					{
						includedLayout.setVisibility(View.VISIBLE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(mTrackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after the new description has been laid
						// out.
						final ScrollView scrollView = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							scrollView.post(new ScrollToEndRunnable2(this, scrollView));
						}
					}
				}
				else
				{
					if (includedLayout != null)
					{
						includedLayout.setVisibility(View.GONE);
					}
					if (lineView != null)
					{
						lineView.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == GET_TRACK_INFO_DIALOG_ID)
		{
			// The lookup path is chosen by item kind: a live stream goes to the stream metadata
			// fetch, an asset goes to a file-descriptor retriever, and any other item goes to a
			// URI-based retriever.
			final AudioItem item = trackInfoItem;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					// A stream address equal to lastHtml is not fetched again; empty metadata is
					// posted instead, so the dialog flow still finishes.
					if (isNewHtml(item.getUri()))
					{
						trackInfoItem = item;

						// The task is stored in trackInfoLoader so onDestroy can cancel it, and
						// trackInfoItem stays set until postTrackInfo clears it.
						final SecondaryTrackListener2 listener = new SecondaryTrackListener2(this, item);
						final TrackInfoTask task = new MetadataFetchTask(listener);
						trackInfoLoader = task;
						task.execute(new String[] { item.getUri() });
					}
					else
					{
						// Previous attempt to get the stream HTML failed
						postTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					trackInfoItem = item;
					final SecondaryTrackMetadataCallback listener = new SecondaryTrackMetadataCallback(this, item);
					// Assets are opened as an AssetFileDescriptor here on the calling thread.
					// Other items pass their URI string to the task.
					if (item.isAsset())
					{
						// Pass AssetFileDescriptor to retriever
						final AssetInfoTask assetLoader = new AssetInfoTask(listener);
						trackInfoLoader = assetLoader;
						try
						{
							final String assetName = item.getUri();
							// The asset path is folder + "/" + asset name, or the name alone when
							// the folder is empty. Example: folder "F" and "a.mp3" give "F/a.mp3".
							// Without a playlist, the fixed folder used to build it stands in.
							final String folder = playlist != null ? playlist.getFolder() : "Audio83633/playlist_513012_530702_83633";
							final String path = folder != null && !"".equals(folder) ? folder + "/" + assetName
									: assetName;
							assetLoader.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (final IOException e)
						{
							// If the asset cannot be opened, the lookup state is cleared and
							// TrackLoadRunnableB is posted to handle the failure on the handler's
							// thread.
							e.printStackTrace();
							trackInfoLoader = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new TrackLoadRunnableB(this, item));
							}
						}
					}
					else
					{
						// Pass URI string to retriever
						final StreamInfoTask streamLoader = new StreamInfoTask(listener);
						// The URI-based task gets the same callback as the asset task.
						trackInfoLoader = streamLoader;
						streamLoader.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null)
			{
				// With no item to look up, an error runnable is posted instead.
				handler.post(new TrackInfoErrorRunnableB(this));
			}
		}
	}

	/**
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		final MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null)
		{
			final SubMenu submenu = shuffleMenu.getSubMenu();
			if (submenu != null)
			{
				MenuItem shuffleItem = null;
				final PlaylistMode mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL checks the "on" entry, matching the toggle logic
				// in onClick.
				if (mode == PlaylistMode.SEQUENTIAL)
				{
					shuffleItem = submenu.findItem(R.id.shuffle_mode_off);
				}
				else
				{
					shuffleItem = submenu.findItem(R.id.shuffle_mode_on);
				}
				if (shuffleItem != null)
				{
					shuffleItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null)
		{
			final SubMenu submenu = repeatMenu.getSubMenu();
			if (submenu != null)
			{
				MenuItem repeatItem = null;
				final RepeatMode mode = getRepeatMode();
				// Unknown repeat modes check the "off" entry, as the indicator does.
				switch (mode)
				{
					case OFF:
						repeatItem = submenu.findItem(R.id.repeat_mode_off);
						break;
					case ONE_TRACK:
						repeatItem = submenu.findItem(R.id.repeat_mode_single);
						break;
					case ALL_TRACKS:
						repeatItem = submenu.findItem(R.id.repeat_mode_all);
						break;
					default:
						repeatItem = submenu.findItem(R.id.repeat_mode_off);
						break;
				}
				if (repeatItem != null)
				{
					repeatItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only expandable playlists are refreshed on restart; others keep the playlist built in
		// onCreate.
		if (playlistIsExpandable)
		{
			LifecycleHelper.detachAll();

			// The manager's saved status decides the action: EXPANDED expands again, SAVED reloads
			// with a one-day limit, and any other status does nothing.
			final PlaylistStatus oldStatus = Audio83633_PlaylistManager.readStatus(this);
			if (oldStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (oldStatus == PlaylistStatus.SAVED)
			{
				loadPlaylist(DAY_IN_MILLISECONDS);
			}
		}
	}

	/**
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is stored here and applied in onResume, once the list has its content.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Restore list state
		if (listState != null)
		{
			// The state is applied once and then cleared, so later resumes keep the user's own
			// scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onActivityResumed(this);
	}

	/**
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that a configuration-change teardown is under way; onPause clears the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// The list state goes into the bundle for onRestoreInstanceState, which hands it to
		// onResume.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// The item is saved only while a lookup is pending, which lets onCreate tell that the
		// dialog flow was still running.
		if (trackInfoItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		// The dialog scroll position is taken from the live view only while the info dialog is
		// showing; otherwise the last stored value is not written.
		if (mShowingTrackInfo == true && mTrackInfoView != null)
		{
			// Save scrollview scroll position
			final View view = mTrackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		// Dialog texts and flags are saved under the keys onCreate reads back.
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", mTrackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", mTrackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", mTrackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", mTrackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onActivityStarted(this);
		ActivityHelper.applyTheme(getSupportActionBar(), themeMode);

		// Maintain reference to user's player type preference for faster lookup
		playerType = PodcastPreferences.getStreamType(this);

		// Ensure the AudioService is started and bound
		if (serviceBound == false && serviceBinding == false)
		{
			// serviceBinding is set before bindService, so a second onStart or playTrack does not
			// bind again while the first bind is pending.
			serviceBinding = true;
			final Intent intent = new Intent("com.draralio.king.james.bible.free.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.draralio.king.james.bible.free.extra.PLAYER_TYPE", 0);

			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// each one and sets it to null, so every start registers exactly once.
		if (audioServiceReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.draralio.king.james.bible.free.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Listens for the service's state, now-playing text, position, track-change and error
			// broadcasts.
			audioServiceReceiver = new Audio83633$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		// Receives the completion and error broadcasts from SetRingtoneService.
		if (setRingtoneReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter(SET_RINGTONE_COMPLETE);
			intentFilter.addAction(SET_RINGTONE_ERROR);
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio83633$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		// Receives the manager's loaded, not-loaded, saved, expanded and error broadcasts, which
		// finish the asynchronous playlist work started by loadPlaylist, expandPlaylist and
		// savePlaylist.
		if (playlistManagerReceiver == null)
		{
			final IntentFilter intentFilter = new IntentFilter(
					"com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction(
					"com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.draralio.king.james.bible.free.Audio83633.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio83633$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// playerConnected guards the cache service binding; onStop unbinds cacheConnection and
		// clears it.
		if (!playerConnected)
		{
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.draralio.king.james.bible.free.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.draralio.king.james.bible.free.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets the activity through a field, not a constructor argument, before
			// it is registered.
			audioCacheServiceReceiver = new Audio83633$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Restore track position
		updateSeekBar();
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		// Each resource taken in onStart is released here, guarded by its own flag or field.
		super.onStop();

		// Save playlist
		if (playlistIsExpandable && Audio83633_PlaylistManager.isSaving(this) == false)
		{
			// An expandable playlist is saved on every stop, unless the manager is already saving.
			savePlaylist();
		}

		// Cancels and clears the running metadata task, which may interrupt it.
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Both binding flags are cleared after unbinding, so the next onStart binds again.
		if (serviceBound == true)
		{
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}

		// Unregisters the service broadcast receiver and clears the field so onStart registers a
		// fresh one.
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Unbinds the cache service and clears playerConnected, which onStart checks before
		// binding again.
		if (playerConnected)
		{
			unbindService(cacheConnection);
			playerConnected = false;
		}
		if (audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// These cached views are cleared so updateSeekBar and setTrackTitle look them up again on
		// the next start.
		trackTitleView = null;
		seekBar = null;

		// hideProgressAction also clears progressPending, so a spinner is not restored after the
		// activity stops.
		hideProgressAction();

		LifecycleHelper.onActivityStopped(this);
	}

	/**
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint()
	{
	}

	/** Context menu groups */
	private static final int CONTEXT_GROUP_SET_RINGTONE = 1;

	/**
	 * Group ids for context menu actions. onContextItemSelected switches on them, so every value
	 * must be distinct.
	 */
	private static final int CONTEXT_GROUP_SET_NOTIFICATION_SOUND = 2;

	private static final int CONTEXT_GROUP_SET_ALARM_SOUND = 3;

	private static final int CONTEXT_GROUP_SHARE_ITEM = 4;

	private static final int CONTEXT_GROUP_TRACK_INFO = 6;

	private static final int CONTEXT_GROUP_CACHE_DOWNLOAD_BACKGROUND = 11;

	private static final int CONTEXT_GROUP_CACHE_DOWNLOAD_STREAM = 12;

	private static final int CONTEXT_GROUP_CACHE_CANCEL = 13;

	private static final int CONTEXT_GROUP_PLAY_TRACK = 14;

	private static final int CONTEXT_GROUP_PLAY_SELECTED = 15;

	private static final int CONTEXT_GROUP_PAUSE_TRACK = 16;

	private static final int CONTEXT_GROUP_STOP_TRACK = 17;

	private static final int CONTEXT_GROUP_RESTART_TRACK = 18;

	private static final int CONTEXT_GROUP_CACHE_DELETE = 19;

	/** ID for about dialog (see {@link #onCreateDialog(int)}) */
	private static final int ABOUT_DIALOG_ID = 0;

	/** ID for track info dialog (see {@link #onCreateDialog(int)}) */
	private static final int TRACK_INFO_DIALOG_ID = 2;

	/** ID for the progress dialog shown while track info is retrieved */
	private static final int GET_TRACK_INFO_DIALOG_ID = 3;

	private static boolean sEnabled = true;

	/** Decides whether the action bar shows the home-as-up arrow */
	private static HomeAsUpPolicy sThemeHelper = new HomeAsUpPolicy();

	/** Playlist manager broadcast receiver */
	private Audio83633$PlaylistManagerReceiver playlistManagerReceiver;

	/** Track metadata task */
	private CacheRefreshTask8 metadataTask;

	/**
	 * Inflated once by onCreateDialog for TRACK_INFO_DIALOG_ID; null until that dialog is first
	 * created.
	 */
	private View mTrackInfoView;

	/** Scroll position of the mTrackInfoView */
	int trackInfoScrollY;

	/** Title for currently playing track */
	String trackInfoTitle;

	/** Album for currently playing track */
	String mTrackInfoAlbum;

	/** Artist for currently playing track */
	String mTrackInfoArtist;

	/** Year that currently playing track was released */
	String mTrackInfoYear;

	/** Shoutcast metadata */
	String mTrackInfoShoutcast;

	/** Description for currently playing track */
	String mTrackInfoDescription;

	/** AudioItem that needs additional metadata */
	AudioItem trackInfoItem;

	/** Track information retrieval task */
	TrackInfoTask trackInfoLoader;

	/** Most recently checked stream HTML address */
	volatile String lastHtml;

	/** Indicates whether playlist supports the caching operation */
	private boolean playlistIsExpandable;

	/** Start playback once the list has been refreshed */
	boolean needsListRefresh;

	/** Indicates that the activity is in the process of saving its state */
	private boolean retainingInstance;

	/** State to be stored when configuration changes occur */
	private Parcelable listState;

	/** Refresh menu item */
	private MenuItem refreshMenuItem;

	/** Determines whether spinner is to be shown once the refresh action exists */
	private boolean progressPending;

	/** Indicates whether to show the refresh menu item */
	private boolean needRefreshAction;

	/**
	 * When true, onPrepareDialog fills the info dialog and onSaveInstanceState records its scroll
	 * position. Saved as "ShowingTrackInfo".
	 */
	boolean mShowingTrackInfo;

	/** Offset added to list positions to get playlist indices */
	private int playlistOffset;

	/** Customized Playlist */
	Playlist playlist;

	/**
	 * Cleared through clearPlaylistTask.
	 */
	PlaylistLoader playlistTask;

	/**
	 * Cached seek bar. updateSeekBar always looks it up again, and onStop clears it.
	 */
	SeekBar seekBar;

	/**
	 * Also used by startProgressTicker, which shows it once the ticker starts.
	 */
	TextView currentTimeView;

	private TextView totalTimeView;

	private TextView trackTitleView;

	private ImageView albumArtView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * Last title passed to setTrackTitle, saved across recreation.
	 */
	String statusText;

	/** Audio service */
	AudioService audioService;

	private Audio83633$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Tracks the AudioCacheService binding through cacheConnection, not the player binding.
	 */
	boolean playerConnected;

	AudioCacheService audioCacheService;

	/** Set Ringtone receiver */
	private Audio83633$SetRingtoneReceiver setRingtoneReceiver;

	/** Android management of current theme mode */
	int themeMode = -1;

	/** Preference indicating player type */
	private StreamType playerType = StreamType.STREAM;

	/** Toast displays various messages to user */
	private Toast toast = null;

	/**
	 * Cleared in onStop after unbinding playerConnection; checked by playTrack and onStart before
	 * binding.
	 */
	boolean serviceBound = false;

	/**
	 * True from the moment a bind is requested, so overlapping bind requests are skipped.
	 */
	private boolean serviceBinding = false;

	/** Set ringtone option */
	private boolean ringtoneEnabled = true;

	/** Set notification sound option */
	private boolean notificationEnabled = true;

	/** Set alarm sound option */
	private boolean alarmEnabled = true;

	/** Share item */
	private boolean shareEnabled = true;

	/** Share menu item */
	private boolean shareMenuEnabled = true;

	/**
	 * Package-visible stopped flag, false until something sets it.
	 */
	boolean stopped = false;

	/** Handler to post results to the UI thread */
	private final Handler handler = new Handler();

	/** Current screen orientation */
	private int displayRotation = -1;

	/**
	 * Connection for AudioService bindings from onStart and playTrack.
	 */
	private ServiceConnection playerConnection = new SecondaryPlaybackServiceConnection(this);

	/**
	 * Connection for the AudioCacheService binding made in onStart.
	 */
	private ServiceConnection cacheConnection = new SecondaryCacheServiceConnection2(this);
	private Audio83633$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Ticker started and stopped through startProgressTicker and stopProgressTicker.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new SecondaryBlinkRunnable(this));

	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable positionUpdater = new SecondaryProgressUpdateRunnable(this);

	/**
	 * Intent actions handled by Audio83633_PlaylistManager for saving, loading and expanding the
	 * playlist.
	 */
	private static final String PLAYLIST_SAVE_ACTION = "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.action.SAVE";

	private static final String PLAYLIST_LOAD_ACTION = "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.action.LOAD";

	private static final String PLAYLIST_EXPAND_ACTION = "com.draralio.king.james.bible.free.Audio83633.PlaylistManager.action.EXPAND";

	/**
	 * Preference keys in the TAG file; values are enum names read back with valueOf.
	 */
	private static final String PLAYLIST_MODE_SETTING = "PLAYLIST_MODE";

	private static final String REPEAT_MODE_SETTING = "REPEAT_MODE";

	/** Maximum age of the saved playlist */
	private static final long DAY_IN_MILLISECONDS = 1440 * DateUtils.MINUTE_IN_MILLIS;

	/** Shared preferences file holding playlist and repeat modes */
	private static final String TAG = "com.draralio.king.james.bible.free.AudioActivity";

	/** Ringtone setter broadcast */
	private static final String SET_RINGTONE_COMPLETE = "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET";

	/** Ringtone setter broadcast error */
	private static final String SET_RINGTONE_ERROR = "com.draralio.king.james.bible.free.SetRingtoneService.ERROR";
}
