package com.draralio.king.james.bible.free;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of one screen, in play order, with the current track and the repeat and playlist
 * modes. The id is the asset folder the playlist was built for, so two playlists built for the
 * same folder are the same playlist even when their tracks were expanded separately.
 */
public class Playlist {

	/**
	 * Held while a playlist is built; sync() takes it to see a finished build.
	 */
	static final Object LOCK = new Object();
	private static final Random RANDOM = new Random();

	final String id;
	final String name;
	final String folder;
	String title;
	String description;
	PlaylistSource source;
	String activityClassName;
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/** Play order: position -> index into items. */
	final List<Integer> order = new ArrayList<Integer>();
	/**
	 * -1 means no current track; every accessor checks it with isValidIndex.
	 */
	private int currentIndex = -1;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	private PlayerState playerState = PlayerState.Stopped;


	Playlist(String id, String name, String folder) {
		this.id = id;
		this.name = name;
		this.folder = folder;
	}


	/**
	 * True when the track types name at least one entry, with a file, that expands into tracks
	 * fetched over the network.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		for (int i = 0; (i < types.length) && (i < files.length); i++) {
			if (AudioItemType.valueOf(types[i]).isExpandable() && (files[i].length() > 0))
				return true;
		}
		return false;
	}


	/**
	 * Playlists are built on a manager's worker thread (PlaylistExpander.build holds LOCK) and read
	 * on the main thread; taking LOCK here makes a finished build visible before playlists are
	 * compared.
	 */
	public static void sync() {
		// The empty block is intended: entering and leaving LOCK is enough to see the build's
		// writes.
		synchronized (LOCK) {
		}
	}


	void add(AudioItem item) {
		// The new item's index goes at the end of the play order, even when shuffled; the third
		// item added gets index 2.
		order.add(Integer.valueOf(items.size()));
		items.add(item);
	}


	public String getId() {
		return id;
	}


	public String getName() {
		return name;
	}


	public String getTitle() {
		return title;
	}


	public String getDescription() {
		return description;
	}


	public String getFolder() {
		return folder;
	}


	public PlaylistSource getSource() {
		return source;
	}


	public int size() {
		return order.size();
	}


	public boolean isValidIndex(int index) {
		return (index >= 0) && (index < order.size());
	}


	/**
	 * The item at a position of the play order, or null for a position outside the playlist.
	 */
	public AudioItem getItem(int index) {
		// A position is mapped through order; with order [2,0,1], position 0 is items.get(2).
		return isValidIndex(index) ? items.get(order.get(index).intValue()) : null;
	}


	public String getItemUri(int index) {
		AudioItem item = getItem(index);
		return (item != null) ? item.getUri() : null;
	}


	public int getCurrentIndex() {
		return currentIndex;
	}


	public void setCurrentIndex(int index) {
		currentIndex = index;
	}


	public boolean isCurrentIndex(int index) {
		return (index == currentIndex) && isValidIndex(index);
	}


	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}


	/**
	 * Position of the first item that is the same track, or -1.
	 */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < order.size(); i++) {
			if (AudioItem.isSame(getItem(i), item))
				return i;
		}
		return -1;
	}


	public int indexOfUri(String uri) {
		if (uri != null) {
			for (int i = 0; i < order.size(); i++) {
				// getItem is non-null within size(); a null item uri just fails equals.
				if (uri.equals(getItem(i).getUri()))
					return i;
			}
		}
		return -1;
	}


	/**
	 * Moves to the next track. A track that ends by itself is played again under ONE_TRACK; the
	 * last track is followed by the first only under ALL_TRACKS. Returns false when there is no
	 * next track, leaving the current one.
	 */
	public boolean next(AdvanceReason reason) {
		if (order.isEmpty())
			return false;
		// Only an automatic advance repeats under ONE_TRACK; a manual next still moves on.
		if ((reason != AdvanceReason.MANUAL) && (repeatMode == RepeatMode.ONE_TRACK) && isValidIndex(currentIndex))
			return true;
		if (currentIndex + 1 < order.size()) {
			currentIndex++;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
			return true;
		}
		return false;
	}


	/**
	 * Moves to the previous track; the first is preceded by the last only under ALL_TRACKS.
	 */
	public boolean previous() {
		if (order.isEmpty())
			return false;
		if (currentIndex > 0) {
			// The min clamps an index past the end: with 5 tracks, a current index of 7 becomes 4.
			currentIndex = Math.min(currentIndex, order.size()) - 1;
			return true;
		}
		if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = order.size() - 1;
			return true;
		}
		return false;
	}


	/**
	 * Puts the tracks in a new random order; the current track stays current at its new position.
	 */
	public void shuffle() {
		// The item index is kept, not the position: with order [0,1,2] and current 1 that is item
		// 1, and after a shuffle to [2,0,1] current becomes 2.
		int current = isValidIndex(currentIndex) ? order.get(currentIndex).intValue() : -1;
		Collections.shuffle(order, RANDOM);
		if (current != -1)
			currentIndex = order.indexOf(Integer.valueOf(current));
	}


	public RepeatMode getRepeatMode() {
		return repeatMode;
	}


	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}


	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}


	/**
	 * SEQUENTIAL puts the tracks back in their listed order, keeping the current track; SHUFFLE
	 * only records the mode, and shuffle() makes the order.
	 */
	public void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		if (playlistMode == PlaylistMode.SEQUENTIAL) {
			if (isValidIndex(currentIndex))
				currentIndex = order.get(currentIndex).intValue();
			// Sorting restores the listed order only while order holds each item index once.
			Collections.sort(order);
		}
	}


	public PlayerState getPlayerState() {
		return playerState;
	}


	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}


	/**
	 * Same playlist: built for the same folder, whatever its order or current track.
	 */
	public boolean isSamePlaylist(Playlist playlist) {
		// A null id never matches, even another null id.
		return (playlist != null) && (id != null) && id.equals(playlist.id);
	}


	/**
	 * The very same object.
	 */
	public boolean isIdenticalTo(Object playlist) {
		return this == playlist;
	}


	/**
	 * The same tracks in the same play order.
	 */
	public boolean hasSameTracks(Playlist playlist) {
		// Compares positions in play order, so the same tracks shuffled differently do not match.
		if ((playlist == null) || (playlist.size() != size()))
			return false;
		for (int i = 0; i < size(); i++) {
			if (!AudioItem.isSame(getItem(i), playlist.getItem(i)))
				return false;
		}
		return true;
	}

}
