/*
 * Inflates the chooser layout into itself and routes clicks, long clicks, list item clicks and
 * popup dismissal to one ChooserClickHandler. The adapter supplies the popup's rows, while two
 * observers keep the buttons current: one on the adapter and one on the data model. The model
 * observer is registered on attach and removed on detach, and detach also closes the popup. The
 * popup is created on first use, and a global layout listener is attached only while it shows.
 */
package com.draralio.king.james.bible.free;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * Action view of the share item: a button with the most used app, which starts it at once, and a
 * button that opens a list of the apps that take the intent. The apps and their order come from
 * the ActivityHistoryModel set on the adapter.
 */
public class ActivityChooserView extends FrameLayout {
    /** Rows can only be shown as activated from Honeycomb on. */
    static final boolean isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    final Context context;
    final ChooserAdapter adapter;
    /**
     * Listens to the data model itself, not the adapter; it is registered only while the view is
     * attached to a window.
     */
    final DataSetObserver modelDataSetObserver = new ActivityChooserObserver(this);
    final View defaultActivityButton;
    final View expandActivitiesButton;
    private final ImageView defaultActivityImage;
    private final ChooserClickHandler clickHandler = new ChooserClickHandler(this, (byte) 0);
    /**
     * Added to the view tree when the popup opens and removed when it is dismissed, so it never
     * outlives a showing popup.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ActivityChooserLayoutListener(this);
    private IcsListPopupWindow listPopupWindow;
    PopupWindow.OnDismissListener onDismissListener;
    ActionProvider provider;
    /**
     * While true, showPopup lists the current default app as a highlighted row so that a new
     * default can be picked.
     */
    boolean selectingDefaultActivity;
    /**
     * Row limit used when the popup is opened from the expand button; a longer list gets a footer
     * row in place of the last slot.
     */
    int initialActivityCount = 4;

    public ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        expandActivitiesButton = findViewById(R.id.abs__expand_activities_button);
        expandActivitiesButton.setOnClickListener(clickHandler);
        ((ImageView) expandActivitiesButton.findViewById(R.id.abs__image)).setImageResource(R.drawable.abs__ic_menu_share_holo_dark);
        defaultActivityButton = findViewById(R.id.abs__default_activity_button);
        defaultActivityButton.setOnClickListener(clickHandler);
        defaultActivityButton.setOnLongClickListener(clickHandler);
        defaultActivityImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
        // The adapter is built after both buttons are found, because its observer refreshes these
        // buttons.
        adapter = new ChooserAdapter(this, (byte) 0);
        adapter.registerDataSetObserver(new ActivityChooserObserver2(this));
    }

    /**
     * Lists at most maxActivityCount rows; a longer list ends with a row that shows all. While a
     * new default is chosen, the current default is listed too, highlighted.
     */
    void showPopup(int maxActivityCount) {
        boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
        int listed = adapter.getActivityCount() - (defaultShown ? 1 : 0);
        // Example: 6 apps with the default button visible leaves 5 to list; with a limit of 4 the
        // footer is on and 3 app rows show above it. Integer.MAX_VALUE means no limit and never
        // adds a footer.
        boolean footer = maxActivityCount != Integer.MAX_VALUE && listed > maxActivityCount;
        adapter.setShowFooter(footer);
        adapter.setMaxActivityCount(footer ? maxActivityCount - 1 : maxActivityCount);
        // The default app is listed when a new default is being chosen or when it has no button of
        // its own. It is highlighted only when it also has a button.
        adapter.setShowDefaultItem(selectingDefaultActivity || !defaultShown, selectingDefaultActivity && defaultShown);
        IcsListPopupWindow popup = getListPopupWindow();
        // Width and listeners are set only on the first show, so calling this again while the
        // popup is open just updates the adapter.
        if (!popup.isShowing()) {
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            popup.setContentWidth(adapter.measureContentWidth());
            popup.show();
            if (provider != null) {
                provider.subUiVisibilityChanged(true);
            }
        }
    }

    void dismissPopup() {
        // Only a popup that is showing is dismissed, so the layout listener is removed exactly
        // once for each show.
        if (isShowingPopup()) {
            listPopupWindow.dismiss();
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    boolean isShowingPopup() {
        return listPopupWindow != null && listPopupWindow.isShowing();
    }

    IcsListPopupWindow getListPopupWindow() {
        // Built lazily once, anchored to this view and modal; the same click handler also receives
        // item clicks and dismissal.
        if (listPopupWindow == null) {
            listPopupWindow = new IcsListPopupWindow(context);
            listPopupWindow.setAdapter(adapter);
            listPopupWindow.setAnchorView(this);
            listPopupWindow.setModal(true);
            listPopupWindow.setOnItemClickListener(clickHandler);
            listPopupWindow.setOnDismissListener(clickHandler);
        }
        return listPopupWindow;
    }

    /** The most used app gets a button of its own once there is a history. */
    void refreshActivities() {
        ResolveInfo defaultActivity = adapter.getDefaultActivity();
        // With no default app there is nothing to choose, so the expand button is disabled.
        expandActivitiesButton.setEnabled(defaultActivity != null);
        // A default app gets its icon button only when the model's history is non-empty; the first
        // share therefore goes through the list.
        if (defaultActivity != null && !adapter.getDataModel().historicalRecords.isEmpty()) {
            defaultActivityImage.setImageDrawable(defaultActivity.loadIcon(context.getPackageManager()));
            defaultActivityButton.setVisibility(VISIBLE);
        } else {
            defaultActivityButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null model means the adapter has no data yet, so there is nothing to observe; detach
        // checks the same thing before unregistering.
        if (adapter.getDataModel() != null) {
            adapter.getDataModel().registerObserver(modelDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter.getDataModel() != null) {
            adapter.getDataModel().unregisterObserver(modelDataSetObserver);
        }
        dismissPopup();
    }
}
