/*
 * Checks that a ShareActionProvider's ActivityChooserView lists the activities Robolectric's
 * shadow package manager resolves for a share intent, starts the one picked with the intent's
 * extras, and ranks it first afterwards. Fake apps come from app() and are registered for the
 * exact intent before the provider is given it. Rows are read through packageAt() or the popup's
 * ListView, and starts are read from the shadow activity's started-activity queue.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    /**
     * Fills only the ResolveInfo fields the chooser reads. The activity is named package +
     * ".Share", so "org.example.mail" yields the component org.example.mail/org.example.mail.Share
     * checked after the pick. nonLocalizedLabel supplies a label without a string resource.
     */
    private static ResolveInfo app(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        info.nonLocalizedLabel = label;
        return info;
    }

    /**
     * Casts the chooser adapter's item to ResolveInfo, so a position whose item is null would
     * throw a NullPointerException here.
     */
    private static String packageAt(ActivityChooserView view, int position) {
        return ((ResolveInfo) view.adapter.getItem(position)).activityInfo.packageName;
    }

    @Test
    public void listsTheAppsThatTakeTextStartsTheChosenOneAndRanksItFirstNextTime() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening to Genesis");
        // With no pick recorded yet, registration order is the row order, which the assertions on
        // positions 0 and 1 rely on.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, app("org.example.notes", "Notes"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, app("org.example.mail", "Mail"));

        // The action bar gives its widgets this theme (android:actionBarWidgetTheme of the app theme).
        ShareActionProvider provider = new ShareActionProvider(new ContextThemeWrapper(activity, R.style.Theme_Sherlock));
        // Picks are recorded under this name, and the reread model at the end of the test must
        // open the same history for its ranking check to hold.
        provider.setShareHistoryFileName("share_test.xml");
        provider.setShareIntent(share);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);
        // Runs what was posted to the main thread while the view was attached, before any click.
        shadowOf(Looper.getMainLooper()).idle();

        view.expandActivitiesButton.performClick();
        assertEquals(2, view.adapter.getCount());
        assertEquals("org.example.notes", packageAt(view, 0));
        assertEquals("org.example.mail", packageAt(view, 1));

        ListView list = view.getListPopupWindow().getListView();
        // Position 1 is the second registered app, Mail, so the started intent must target Mail
        // and still carry the share intent's EXTRA_TEXT.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.mail", "org.example.mail.Share"), started.getComponent());
        assertEquals("Listening to Genesis", started.getStringExtra(Intent.EXTRA_TEXT));

        // The most used app now has a button of its own that starts it at once.
        assertEquals(View.VISIBLE, view.defaultActivityButton.getVisibility());
        view.defaultActivityButton.performClick();
        assertEquals("org.example.mail", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // A model that reads the same file afresh (key without ".xml") puts the chosen app first.
        ActivityHistoryModel reread = ActivityHistoryModel.getInstance(activity, "share_test");
        reread.setIntent(share);
        // Waits at most 250 × 20 ms, about 5 seconds, for the reread model to rank Mail first,
        // idling the main looper each turn; if it never does, the assertions below fail.
        for (int i = 0; i < 250 && !"org.example.mail".equals(reread.getActivity(0).activityInfo.packageName); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("org.example.mail", reread.getActivity(0).activityInfo.packageName);
        assertEquals("org.example.notes", reread.getActivity(1).activityInfo.packageName);
    }

    @Test
    public void aLongListShowsThreeAppsAndARowThatShowsAll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (int i = 1; i <= 5; i++) {
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(share, app("org.example.app" + i, "App " + i));
        }
        ShareActionProvider provider = new ShareActionProvider(new ContextThemeWrapper(activity, R.style.Theme_Sherlock));
        provider.setShareIntent(share);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);

        view.expandActivitiesButton.performClick();
        ListView list = view.getListPopupWindow().getListView();
        // Three apps plus one extra row make 4, and that row's item is null.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(null, list.getAdapter().getItem(3));
        // Clicking the null row at position 3 expands the list to all five apps with no extra row,
        // and app5 stays last at index 4.
        list.performItemClick(null, 3, 3);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("org.example.app5", packageAt(view, 4));
    }
}
