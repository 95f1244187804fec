/*
 * Lets an object attach to an activity and its parent view, then detach.
 */
package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.view.View;

public interface ActivityHook
{

    public abstract void attach( Activity act, View parentView);

    public abstract void detach();
}
