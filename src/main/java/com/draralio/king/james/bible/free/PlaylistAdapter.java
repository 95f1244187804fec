/*
 * Backs a list view with a Playlist. The count and items come straight from the playlist in play
 * order. setPlaylist swaps the source and tells the view to redraw. A null playlist shows as an
 * empty list.
 */
package com.draralio.king.james.bible.free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in play order, one row per track, using the screen's row layout
 * (audio_list_row_audioNNNNN: a title and a description).
 */
public class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutResId;
	private Playlist playlist;


	public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}


	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return (playlist != null) ? playlist.size() : 0;
	}


	@Override
	public AudioItem getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}


	@Override
	public long getItemId(int position) {
		// Ids follow position, not track, so they change whenever the play order changes.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are. Both text views are set on every call, so no stale
		// text remains.
		View row = (convertView != null) ? convertView : inflater.inflate(rowLayoutResId, parent, false);
		AudioItem item = getItem(position);
		// A track without a title shows its uri in the title view instead.
		String title = item.getTitle();
		((TextView)row.findViewById(R.id.audio_row_title)).setText((title != null) ? title : item.getUri());
		((TextView)row.findViewById(R.id.audio_row_description)).setText(item.getDescription());
		return row;
	}

}
