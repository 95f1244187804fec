package com.draralio.king.james.bible.free;

import android.os.AsyncTask;

/**
 * A lookup for the track info dialog, kept by the screen while the dialog waits for it. Once
 * cancelled, the task hands nothing to its listener.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
