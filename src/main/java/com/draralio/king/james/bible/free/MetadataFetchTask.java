package com.draralio.king.james.bible.free;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the status page (7.html) of a live stream's server and reads it into StreamMetadata.
 * The page holds one line, "current,status,peak,max,unique,bitrate,song title", inside its body.
 * A failure is reported through onError with the stream uri and one of the codes below, after
 * which the listener gets StreamMetadata.empty().
 */
final class MetadataFetchTask extends TrackInfoTask<String, StreamMetadata> {
    /** The reply is not a status line. */
    private static final int ERROR_MALFORMED = -1;
    /** The server could not be reached or the reply could not be read. */
    private static final int ERROR_CONNECTION = -2;
    /** The server answered with another HTTP status than 200. */
    private static final int ERROR_HTTP_STATUS = -3;

    /**
     * DOTALL lets the body span several lines; the lazy .*? stops at the first </body>.
     */
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final PlaybackListener listener;
    private String uri;
    /**
     * 0 until a failure sets a code; onPostExecute reports only a non-zero one.
     */
    private int error;

    MetadataFetchTask(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... params) {
        // Only the first parameter is used; the uri is kept for the error report.
        uri = params[0];
        try {
            // The status page lies at the root of the server that sends the stream.
            URL page = new URL(new URL(uri), "/7.html");
            HttpURLConnection connection = (HttpURLConnection)page.openConnection();
            // The server answers other clients with the stream instead of the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = ERROR_HTTP_STATUS;
                    return StreamMetadata.empty();
                }
                StreamMetadata metadata = parse(read(connection.getInputStream()));
                if (metadata == null) {
                    error = ERROR_MALFORMED;
                    return StreamMetadata.empty();
                }
                return metadata;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // This also covers a malformed uri, since MalformedURLException is an IOException.
            error = ERROR_CONNECTION;
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        // A cancelled task skips onPostExecute, so neither callback runs.
        if (error != 0)
            listener.onError(uri, error);
        listener.onMetadataLoaded(metadata);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            // The whole reply is held in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Returns null when the page holds no status line. */
    private static StreamMetadata parse(String page) {
        Matcher body = BODY.matcher(page);
        // Without a body element the whole page is used, and tags are stripped. E.g.
        // "<body>12,1,40,100,9,128,Song, Part 2</body>" gives "12,1,40,100,9,128,Song, Part 2".
        String line = (body.find() ? body.group(1) : page).replaceAll("<[^>]*>", "").trim();
        // The song title is last and may itself hold commas.
        String[] fields = line.split(",", 7);
        // With limit 7 the example splits into six numbers and "Song, Part 2"; fewer than seven
        // fields means no status line.
        if (fields.length < 7)
            return null;
        int[] numbers = new int[6];
        try {
            // Any non-integer among the first six fields rejects the whole line.
            for (int i = 0; i < 6; i++)
                numbers[i] = Integer.parseInt(fields[i].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return new StreamMetadata(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5],
                fields[6].trim());
    }
}
