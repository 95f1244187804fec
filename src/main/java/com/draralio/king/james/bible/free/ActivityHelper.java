package com.draralio.king.james.bible.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the book screens: the theme (an action bar colour chosen by an index
 * kept in the shared preferences), the title, home-as-up and the common options items.
 */
public final class ActivityHelper {
    /**
     * Key of the theme index in the default shared preferences.
     */
    static final String PREF_THEME_INDEX = "theme_index";
    /** Dialog id that every screen's onCreateDialog maps to its about dialog. */
    static final int DIALOG_ABOUT = 0;
    /** Action bar colours, one for each theme index. */
    private static final int[] THEME_COLORS = { 0xff2b2b2b, 0xff1f4e79, 0xff5b3a29 };

    private ActivityHelper() {
    }

    public static int getThemeIndex(Context context) {
        // Returns 0, the first colour, when nothing is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_THEME_INDEX, 0);
    }

    public static void applyActionBarStyle(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public static void setupActionBar(Activity activity, ActionBar actionBar, int themeIndex) {
        actionBar.setTitle(getAppTitle(activity, themeIndex));
        applyTheme(actionBar, themeIndex);
    }

    /** An index without a colour leaves the action bar as it is. */
    public static void applyTheme(ActionBar actionBar, int themeIndex) {
        if (actionBar != null && themeIndex >= 0 && themeIndex < THEME_COLORS.length) {
            actionBar.setBackgroundDrawable(new ColorDrawable(THEME_COLORS[themeIndex]));
        }
    }

    /** The screen's title from its manifest label; every theme shows the same title. */
    public static String getAppTitle(Activity activity, int themeIndex) {
        // String.valueOf gives the text "null" for a null title rather than failing.
        return String.valueOf(activity.getTitle());
    }

    /** Home goes up to the parent screen (or back when there is none); about shows the about dialog. */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent upIntent = getUpIntent(activity);
            if (upIntent != null) {
                // If the parent is already in the task, the screens above it are cleared instead
                // of stacking a new copy.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(upIntent);
            }
            // This screen finishes whether or not a parent was found, so home always leaves it.
            activity.finish();
            return true;
        }
        if (id == R.id.about) {
            activity.showDialog(DIALOG_ABOUT);
            return true;
        }
        // Unhandled items return false so the caller can pass them on to the superclass.
        return false;
    }

    /** The parent named in the activity's manifest meta-data, or null. */
    public static Intent getUpIntent(Activity activity) {
        return NavUtils.getParentActivityIntent(activity);
    }
}
