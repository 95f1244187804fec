/*
 * For Audio83673, removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.draralio.king.james.bible.free;

import android.widget.Toast;

final class TrackInfoErrorToast
    implements Runnable
{

    final Audio83673 audio;

    TrackInfoErrorToast(Audio83673 activity)
    {
        audio = activity;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
