/*
 * Single listener for ActivityChooserView that reads and writes the view's fields directly. It
 * handles taps and long presses on its buttons, item clicks in its popup list, and popup
 * dismissal. A tap on the default button launches that activity. A tap on the expand button, or a
 * long press on the default button, opens the popup, the long press in default-selection mode. An
 * activity row either records a new default or launches the chosen activity, and the footer row
 * reopens the popup with no item limit.
 */
package com.draralio.king.james.bible.free;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserClickHandler implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    
    final ActivityChooserView chooserView;
    
    private ChooserClickHandler(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    ChooserClickHandler(ActivityChooserView chooserView, byte marker) {
        this(chooserView);
    }

    @Override
    public final void onClick(View view) {
        if (view == this.chooserView.defaultActivityButton) {
            this.chooserView.dismissPopup();
            // The default activity's index is looked up in the data model, so chooseActivity
            // receives a model position rather than an adapter one.
            ResolveInfo defaultActivity = this.chooserView.adapter.getDefaultActivity();
            int index = this.chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
            Intent chooseIntent = this.chooserView.adapter.getDataModel().chooseActivity(index);
            if (chooseIntent != null) {
                this.chooserView.context.startActivity(chooseIntent);
            }
        } else if (view == this.chooserView.expandActivitiesButton) {
            this.chooserView.selectingDefaultActivity = false;
            this.chooserView.showPopup(this.chooserView.initialActivityCount);
        } else {
            // Any other view throws, so this handler is meant only for the two buttons.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        switch (((ChooserAdapter) adapterView.getAdapter())
                .getItemViewType(position)) {
            case 0: { // activity item
                this.chooserView.dismissPopup();
                if (this.chooserView.selectingDefaultActivity) {
                    // Position 0 is ignored, so picking the top row leaves the default unchanged.
                    if (position > 0) {
                        this.chooserView.adapter.getDataModel().setDefaultActivity(position);
                    }
                } else {
                    // When the adapter hides the default item, list rows sit one below model
                    // positions. For example, row 0 launches model activity 1.
                    if (!this.chooserView.adapter.isShowDefaultItem()) {
                        position++;
                    }
                    Intent launchIntent = this.chooserView.adapter.getDataModel().chooseActivity(position);
                    if (launchIntent != null) {
                        this.chooserView.context.startActivity(launchIntent);
                    }
                }
            } break;

            case 1: { // footer item
                // Integer.MAX_VALUE lifts the row limit so every activity is listed.
                this.chooserView.showPopup(Integer.MAX_VALUE);
            } break;

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view == this.chooserView.defaultActivityButton) {
            // With no activities, a long press opens nothing but still consumes the event by
            // returning true.
            if (this.chooserView.adapter.getCount() > 0) {
                this.chooserView.selectingDefaultActivity = true;
                this.chooserView.showPopup(this.chooserView.initialActivityCount);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return true;
    }

    @Override
    public final void onDismiss() {
        // The view's own dismiss listener is notified first, and then the provider is told its
        // sub-UI is hidden.
        if (this.chooserView.onDismissListener != null) {
            this.chooserView.onDismissListener.onDismiss();
        }
        if (this.chooserView.provider != null) {
            this.chooserView.provider.subUiVisibilityChanged(false);
        }
    }
    
}
