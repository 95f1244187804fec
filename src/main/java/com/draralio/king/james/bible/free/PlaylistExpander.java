package com.draralio.king.james.bible.free;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's track arrays. An entry of type PLAYLIST is the url of a remote
 * m3u list; build() fetches it and puts the tracks it lists in its place.
 */
public class PlaylistExpander {

	private String id;
	private String name;
	private String folder;
	private String title;
	private String description;
	private PlaylistSource source;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int currentIndex = -1;
	private String activityClassName;
	private final List<String[]> entries = new ArrayList<String[]>();
	/**
	 * Volatile because cancel() runs on another thread while build() checks it.
	 */
	private volatile TaskState taskState = TaskState.PENDING;
	/**
	 * Published so cancel() can disconnect a fetch that is blocked reading.
	 */
	private volatile HttpURLConnection connection;


	/**
	 * For a screen building its playlist from its track resources.
	 */
	public PlaylistExpander(Context context) {
	}


	/**
	 * For a playlist manager expanding a playlist: the new one keeps its id and name.
	 */
	public PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}


	public PlaylistExpander setFolder(String folder) {
		this.folder = folder;
		return this;
	}


	public PlaylistExpander setTitle(String title) {
		this.title = title;
		return this;
	}


	public PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}


	public PlaylistExpander setSource(PlaylistSource source) {
		this.source = source;
		return this;
	}


	public PlaylistExpander setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}


	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}


	public PlaylistExpander setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		return this;
	}


	public PlaylistExpander setActivityClassName(String activityClassName) {
		this.activityClassName = activityClassName;
		return this;
	}


	public PlaylistExpander setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}


	/**
	 * Adds one entry per file; the other arrays give its title, description and AudioItemType name.
	 */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			entries.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
		}
		return this;
	}


	/**
	 * Makes the playlist, fetching each expandable entry; null when cancelled or when an entry
	 * could not be fetched or read.
	 */
	public Playlist build() {
		// A build cancelled before it starts does nothing and returns null.
		if (taskState == TaskState.CANCELLED)
			return null;
		taskState = TaskState.RUNNING;
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			for (String[] entry : entries) {
				// Cancellation is checked between entries; within a fetch, cancel() also
				// disconnects.
				if (taskState == TaskState.CANCELLED)
					return null;
				AudioItemType type = AudioItemType.valueOf(entry[3]);
				if (type.isExpandable())
					items.addAll(fetch(entry[0], entry[2]));
				else
					items.add(new AudioItem(entry[0], entry[1], null, null, null, entry[2], type));
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// CANCELLED is kept over FAILED, because cancel()'s disconnect itself ends the fetch
			// with an IOException.
			if (taskState != TaskState.CANCELLED)
				taskState = TaskState.FAILED;
			return null;
		}
		Playlist playlist;
		// Built under LOCK so a thread calling Playlist.sync() sees the finished playlist.
		synchronized (Playlist.LOCK) {
			// Without an id the folder serves as one, so playlists built for one folder match in
			// isSamePlaylist.
			String playlistId = (id != null) ? id : folder;
			playlist = new Playlist(playlistId, (name != null) ? name : playlistId, (folder != null) ? folder : playlistId);
			playlist.title = title;
			playlist.description = description;
			playlist.source = source;
			playlist.activityClassName = activityClassName;
			for (AudioItem item : items)
				playlist.add(item);
			playlist.setRepeatMode(repeatMode);
			// An index outside the new playlist leaves it at -1, with no current track.
			if (playlist.isValidIndex(currentIndex))
				playlist.setCurrentIndex(currentIndex);
			// Set after the index: order is still in listed order, so SEQUENTIAL leaves the index
			// as it is and shuffle() keeps that track current.
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		// A cancel during the locked section still wins, and the built playlist is dropped.
		if (taskState == TaskState.CANCELLED)
			return null;
		taskState = TaskState.FINISHED;
		return playlist;
	}


	/**
	 * Reads the m3u list at the url. "#EXTINF:<seconds>,<artist> - <title>" names the next track;
	 * a negative length marks a live stream. Relative urls are resolved against the list's url.
	 */
	private List<AudioItem> fetch(String url, String description) throws IOException {
		List<AudioItem> items = new ArrayList<AudioItem>();
		URL listUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection)listUrl.openConnection();
		// Connections are opened one at a time, so a single field is enough.
		connection = conn;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			try {
				String artist = null;
				String trackTitle = null;
				boolean live = false;
				String line;
				while ((line = reader.readLine()) != null) {
					if (taskState == TaskState.CANCELLED)
						throw new IOException("cancelled");
					line = line.trim();
					if (line.startsWith("#EXTINF:")) {
						int comma = line.indexOf(',');
						if (comma < 0)
							throw new IOException("bad #EXTINF line: " + line);
						// 8 is the length of "#EXTINF:"; "#EXTINF:-1,A - B" gives live, artist "A"
						// and title "B".
						live = Integer.parseInt(line.substring(8, comma).trim()) < 0;
						trackTitle = line.substring(comma + 1).trim();
						int dash = trackTitle.indexOf(" - ");
						if (dash >= 0) {
							artist = trackTitle.substring(0, dash);
							trackTitle = trackTitle.substring(dash + 3);
						}
					} else if ((line.length() > 0) && !line.startsWith("#")) {
						// A relative line resolves against the list's url, so a bare file name
						// lands beside the list.
						items.add(new AudioItem(new URL(listUrl, line).toString(), trackTitle, artist, null, null,
								description, live ? AudioItemType.LIVE_STREAM : AudioItemType.STREAM));
						// Reset so a #EXTINF line describes only the track right after it.
						artist = null;
						trackTitle = null;
						live = false;
					}
				}
			} finally {
				reader.close();
			}
		} catch (NumberFormatException nfe) {
			// Wrapped so build() handles a bad length like any other read failure.
			throw new IOException("bad #EXTINF length in " + url, nfe);
		} finally {
			// Cleared before disconnecting, so a later cancel() does not touch a finished
			// connection.
			connection = null;
			conn.disconnect();
		}
		// A list with no tracks counts as a failed fetch, and the whole build returns null.
		if (items.isEmpty())
			throw new IOException("no tracks in " + url);
		return items;
	}


	/**
	 * Stops a build: a fetch under way is disconnected and build() returns null.
	 */
	public void cancel() {
		taskState = TaskState.CANCELLED;
		// Read once into a local, because fetch may clear the field at any moment.
		HttpURLConnection conn = connection;
		if (conn != null)
			conn.disconnect();
	}


	public boolean isCancelled() {
		return taskState == TaskState.CANCELLED;
	}


	public boolean isPending() {
		return taskState == TaskState.PENDING;
	}


	public boolean isRunning() {
		return taskState == TaskState.RUNNING;
	}

}
