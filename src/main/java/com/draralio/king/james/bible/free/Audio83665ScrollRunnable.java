/*
 * When run, scrolls the given scroll view to x 0 and to the vertical offset saved in the
 * activity's trackInfoScrollY field.
 */
package com.draralio.king.james.bible.free;

import android.widget.ScrollView;

final class Audio83665ScrollRunnable implements Runnable
{
    final Audio83665 audio;
    final ScrollView view;
    
    Audio83665ScrollRunnable(final Audio83665 audio, final ScrollView view) {
        this.audio = audio;
        this.view = view;
    }
    
    @Override
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
