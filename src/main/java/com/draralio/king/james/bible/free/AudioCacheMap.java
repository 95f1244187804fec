/*
 * Keeps per-URL cache records in insertion order. Lookups never add entries, while each per-key
 * setter creates the record on first use. Cached files are named by an MD5 hash of the URL plus
 * its extension. The stream format and the Parcel format store the same five fields per item in
 * the same order, and both encoders work on a snapshot so the lock is not held while encoding.
 */
package com.draralio.king.james.bible.free;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The audio cache index: one CacheItem per track URL. The service and the screens' cache tasks
 * use it from several threads, so every access is synchronized. It travels to and from the
 * loader and saver as a Parcelable, and they store it with write/read.
 */
public class AudioCacheMap implements PlaylistLoader, Parcelable {
    static final AudioCacheMap EMPTY_MAP = new AudioCacheMap();

    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Get-or-create helper that takes no lock itself; it is only called from code already holding
     * this map's lock, and a first-seen key gets a fresh CacheItem(key).
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem(key);
            items.put(key, item);
        }
        return item;
    }

    @Override
    public synchronized String getFilePath(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.path : "";
    }

    @Override
    public String getTargetPath(String key) {
        // Needs no lock because it reads no map state; it only joins the cache folder with the
        // hashed name.
        return new File(getCacheFolder(), getCacheKey(key)).getPath();
    }

    /**
     * The name of the cached file for a URL: a digest of the URL, keeping the extension of its
     * last path segment.
     */
    @Override
    public String getCacheKey(String key) {
        // Example: for .../audio/gen01.mp3?v=2 the last segment is gen01.mp3?v=2, cutting the
        // query leaves gen01.mp3, and the extension is .mp3. With no slash, lastIndexOf gives -1
        // and the whole string is used. A URL ending in / gets no extension.
        String name = key.substring(key.lastIndexOf('/') + 1);
        int query = name.indexOf('?');
        if (query >= 0) name = name.substring(0, query);
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : "";
        try {
            // The digest covers the full URL including any query, so URLs that differ only in
            // their query get different file names.
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and padding to two digits gives exactly 32 characters for the
                // 16-byte digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex + extension;
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on Java platforms; getBytes throws
            // UnsupportedEncodingException, which is caught here as IOException.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized boolean contains(String key) {
        // True for any entry, even one whose file is not present; isCached additionally needs the
        // exists flag.
        return items.containsKey(key);
    }

    @Override
    public synchronized boolean isCached(String key) {
        CacheItem item = items.get(key);
        return item != null && item.exists;
    }

    @Override
    public synchronized CacheState getStatus(String key) {
        CacheItem item = items.get(key);
        return item != null ? item.state : CacheState.NONE;
    }

    @Override
    public synchronized CacheItem getCacheItem(String key) {
        CacheItem item = items.get(key);
        // Unknown keys fall back to CacheItem.empty() without adding an entry; known keys return
        // the stored item itself.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public String getCacheFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.draralio.king.james.bible.free/cache").getPath();
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setSize(String key, int size) {
        item(key).size = size;
    }

    @Override
    public void setSizeAndStatus(String key, int size, CacheState status) {
        // The listener is read inside the lock but called after the lock is released, so listener
        // code never runs while this map is locked.
        CacheListener toTell;
        synchronized (this) {
            CacheItem item = item(key);
            item.size = size;
            item.state = status;
            toTell = listener;
        }
        if (toTell != null) toTell.onStatusChanged(key, status);
    }

    @Override
    public void setStatus(String key, CacheState status) {
        CacheListener toTell;
        synchronized (this) {
            item(key).state = status;
            toTell = listener;
        }
        if (toTell != null) toTell.onStatusChanged(key, status);
    }

    @Override
    public synchronized void setPath(String key, String path) {
        item(key).path = path;
    }

    @Override
    public synchronized void setExists(String key, boolean exists) {
        item(key).exists = exists;
    }

    /**
     * Copies each item field by field so that setter calls made during encoding cannot change what
     * write or writeToParcel is encoding.
     */
    private synchronized List<CacheItem> snapshot() {
        List<CacheItem> copy = new ArrayList<CacheItem>();
        for (CacheItem item : items.values()) {
            CacheItem c = new CacheItem(item.key);
            c.path = item.path;
            c.size = item.size;
            c.state = item.state;
            c.exists = item.exists;
            copy.add(c);
        }
        return copy;
    }

    private synchronized void add(CacheItem item) {
        items.put(item.key, item);
    }

    /**
     * Writes the index in the cache file format.
     */
    final void write(DataOutputStream out) throws IOException {
        // Field order must match read: the count, then key, path, size, state name and exists for
        // each item.
        List<CacheItem> list = snapshot();
        out.writeInt(list.size());
        for (CacheItem item : list) {
            out.writeUTF(item.key);
            out.writeUTF(item.path);
            out.writeInt(item.size);
            out.writeUTF(item.state.name());
            out.writeBoolean(item.exists);
        }
    }

    /**
     * Reads an index that write() stored.
     */
    static AudioCacheMap read(DataInputStream in) throws IOException {
        AudioCacheMap map = new AudioCacheMap();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            // add uses put, so a repeated key replaces the earlier item but keeps the first one's
            // position in iteration order.
            CacheItem item = new CacheItem(in.readUTF());
            item.path = in.readUTF();
            item.size = in.readInt();
            item.state = CacheState.valueOf(in.readUTF());
            item.exists = in.readBoolean();
            map.add(item);
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<CacheItem> list = snapshot();
        dest.writeInt(list.size());
        for (CacheItem item : list) {
            dest.writeString(item.key);
            dest.writeString(item.path);
            dest.writeInt(item.size);
            dest.writeString(item.state.name());
            dest.writeInt(item.exists ? 1 : 0);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the exists flag, stored as 1 or
     * 0, is true for any non-zero value.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            AudioCacheMap map = new AudioCacheMap();
            int count = source.readInt();
            for (int i = 0; i < count; i++) {
                CacheItem item = new CacheItem(source.readString());
                item.path = source.readString();
                item.size = source.readInt();
                item.state = CacheState.valueOf(source.readString());
                item.exists = source.readInt() != 0;
                map.add(item);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
