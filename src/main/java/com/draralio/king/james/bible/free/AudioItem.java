package com.draralio.king.james.bible.free;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is the file name within the playlist's asset folder for an
 * asset, and the full url otherwise. Screens keep an item in their saved state, so it is
 * Parcelable.
 */
public class AudioItem implements Parcelable {

	private final String uri;
	private final String title;
	private final String artist;
	private final String album;
	private final String year;
	private final String description;
	private final AudioItemType type;


	public AudioItem(String uri, String title, String artist, String album, String year, String description, AudioItemType type) {
		this.uri = uri;
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.description = description;
		this.type = type;
	}


	/**
	 * An item that stands for no track: it has no uri, so it is the same as no real item.
	 */
	public static AudioItem empty() {
		// With a null uri it is neither cacheable nor public, even though its type is STREAM.
		return new AudioItem(null, null, null, null, null, null, AudioItemType.STREAM);
	}


	/**
	 * True when both are null, or both have the same uri and type.
	 */
	public static boolean isSame(AudioItem item1, AudioItem item2) {
		if ((item1 == null) || (item2 == null))
			return item1 == item2;
		// An item without a uri matches nothing, not even itself, so empty() never matches a real
		// item.
		if (item1.uri == null)
			return false;
		// item2's uri may be null; equals then returns false.
		return item1.uri.equals(item2.uri) && (item1.type == item2.type);
	}


	public String getUri() {
		return uri;
	}


	public String getTitle() {
		return title;
	}


	public String getArtist() {
		return artist;
	}


	public String getAlbum() {
		return album;
	}


	public String getYear() {
		return year;
	}


	public String getDescription() {
		return description;
	}


	public AudioItemType getType() {
		return type;
	}


	public boolean isAsset() {
		return type == AudioItemType.ASSET;
	}


	/**
	 * An asset's uri is private to the app; any other uri can be shown and shared.
	 */
	public boolean hasPublicUri() {
		return (uri != null) && !isAsset();
	}


	/**
	 * Remote files can be downloaded into the cache; assets and live streams cannot.
	 */
	public boolean isCacheable() {
		return (uri != null) && (type == AudioItemType.STREAM);
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(description);
		// The type goes by name and must not be null; renaming a constant makes earlier saved
		// state unreadable.
		out.writeString(type.name());
	}


	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Strings are read in the order writeToParcel writes them, so the two must change
			// together.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), AudioItemType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

}
