/*
 * Forwards data-set change notifications to the chooser view it was built with, so every adapter
 * change makes that view call refreshActivities.
 */
package com.draralio.king.james.bible.free;

import android.database.DataSetObserver;

final class ActivityChooserObserver2 extends DataSetObserver {
    final ActivityChooserView chooserView;

    ActivityChooserObserver2(ActivityChooserView activityChooserView) {
        super();
        this.chooserView = activityChooserView;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        this.chooserView.refreshActivities();
    }
}
