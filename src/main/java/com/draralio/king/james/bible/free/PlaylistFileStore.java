/*
 * Saves and loads one Playlist as a JSON object in a private app file. save writes the playlist's
 * fields, its items in listed order, the play order as indexes into those items, the current index
 * and both modes, plus a timestamp. load rebuilds a new Playlist from the same keys and keeps it
 * only when the load completes. taskState moves from PENDING to RUNNING and then to FINISHED or
 * FAILED. A CANCELLED state makes load return early, leaving playlist and timestamp unchanged.
 */
package com.draralio.king.james.bible.free;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A playlist saved as JSON in the app's private files, with the time it was saved. A manager may
 * cancel a load from another thread by setting taskState to CANCELLED.
 */
public class PlaylistFileStore {

	/** When the playlist was saved, in milliseconds since the epoch. */
	public volatile long timestamp;
	/**
	 * This field is volatile so that a CANCELLED written on another thread is seen at load's next
	 * check.
	 */
	public volatile TaskState taskState = TaskState.PENDING;
	private Playlist playlist;


	public PlaylistFileStore() {
	}


	public PlaylistFileStore(Playlist playlist) {
		this.playlist = playlist;
	}


	/**
	 * Reads the file; throws FileNotFoundException when there is none. A cancelled load keeps no
	 * playlist.
	 */
	public void load(Context context, String filename) throws IOException {
		// A load cancelled before it starts does nothing and leaves the state CANCELLED.
		if (taskState == TaskState.CANCELLED)
			return;
		taskState = TaskState.RUNNING;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileInputStream in = context.openFileInput(filename);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					// The cancel is checked after each read of up to 8192 bytes. Returning here
					// still closes the stream through the finally.
					if (taskState == TaskState.CANCELLED)
						return;
					bytes.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			// id and folder are required, because getString throws JSONException, which is
			// rethrown as IOException below. The other strings become null when absent.
			Playlist loaded = new Playlist(json.getString("id"), json.optString("name", null), json.getString("folder"));
			loaded.title = json.optString("title", null);
			loaded.description = json.optString("description", null);
			// source is written only when non-null, so a missing key means the playlist has no
			// source.
			if (json.has("source"))
				loaded.source = PlaylistSource.valueOf(json.getString("source"));
			loaded.activityClassName = json.optString("activityClassName", null);
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// Each add also appends the new item's index to the order, building 0..n-1 before
				// the saved order replaces it.
				loaded.add(new AudioItem(item.optString("uri", null), item.optString("title", null),
						item.optString("artist", null), item.optString("album", null), item.optString("year", null),
						item.optString("description", null), AudioItemType.valueOf(item.getString("type"))));
			}
			// The mode first: setting SEQUENTIAL resets the order, which the saved one then replaces.
			loaded.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
			JSONArray order = json.getJSONArray("order");
			// Cleared so the saved order is not appended after the one add built. For example, 3
			// items saved as [2,0,1] end as [2,0,1], not [0,1,2,2,0,1].
			loaded.order.clear();
			for (int i = 0; i < order.length(); i++)
				loaded.order.add(Integer.valueOf(order.getInt(i)));
			// The current index is set after the order, so it names a position in the saved order,
			// as save wrote it.
			loaded.setCurrentIndex(json.getInt("currentIndex"));
			loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
			// A cancel during parsing discards the result, and playlist and timestamp keep their
			// earlier values.
			if (taskState == TaskState.CANCELLED)
				return;
			timestamp = json.getLong("timestamp");
			playlist = loaded;
			taskState = TaskState.FINISHED;
		} catch (JSONException je) {
			// A malformed file ends FAILED and surfaces as IOException, so callers handle a single
			// exception type.
			taskState = TaskState.FAILED;
			throw new IOException("bad playlist file " + filename, je);
		} catch (IOException ioe) {
			taskState = TaskState.FAILED;
			throw ioe;
		}
	}


	/**
	 * Writes the playlist, stamped with the current time.
	 */
	public void save(Context context, String filename) throws IOException {
		// save does not check for CANCELLED. It needs a playlist from the constructor or an
		// earlier load.
		taskState = TaskState.RUNNING;
		try {
			// The same value goes into the file and, only after the write succeeds, into
			// timestamp, so the two agree.
			long now = System.currentTimeMillis();
			JSONObject json = new JSONObject();
			json.put("timestamp", now);
			json.put("id", playlist.id);
			json.put("name", playlist.name);
			json.put("folder", playlist.folder);
			json.put("title", playlist.title);
			json.put("description", playlist.description);
			if (playlist.source != null)
				json.put("source", playlist.source.name());
			json.put("activityClassName", playlist.activityClassName);
			JSONArray items = new JSONArray();
			for (AudioItem audioItem : playlist.items) {
				JSONObject item = new JSONObject();
				item.put("uri", audioItem.getUri());
				item.put("title", audioItem.getTitle());
				item.put("artist", audioItem.getArtist());
				item.put("album", audioItem.getAlbum());
				item.put("year", audioItem.getYear());
				item.put("description", audioItem.getDescription());
				item.put("type", audioItem.getType().name());
				items.put(item);
			}
			json.put("items", items);
			// order holds indexes into items, so a shuffled playlist reloads in the same play
			// order.
			json.put("order", new JSONArray(playlist.order));
			json.put("currentIndex", playlist.getCurrentIndex());
			json.put("repeatMode", playlist.getRepeatMode().name());
			json.put("playlistMode", playlist.getPlaylistMode().name());
			// MODE_PRIVATE replaces any earlier file of this name.
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			timestamp = now;
			taskState = TaskState.FINISHED;
		} catch (JSONException je) {
			taskState = TaskState.FAILED;
			throw new IOException("cannot write playlist " + filename, je);
		} catch (IOException ioe) {
			taskState = TaskState.FAILED;
			throw ioe;
		}
	}


	/**
	 * Returns null until a load finishes, unless a playlist was given to the constructor.
	 */
	public Playlist getPlaylist(Context context) {
		return playlist;
	}


	public boolean isCancelled() {
		return taskState == TaskState.CANCELLED;
	}


	public boolean isFailed() {
		return taskState == TaskState.FAILED;
	}


	public boolean isPending() {
		return taskState == TaskState.PENDING;
	}


	public boolean isRunning() {
		return taskState == TaskState.RUNNING;
	}

}
