/*
 * Keeps an ActivityChooserView's list popup in step with layout passes. While the popup should be
 * showing, it is dismissed if the view is hidden and reshown otherwise.
 */
package com.draralio.king.james.bible.free;

import android.view.ViewTreeObserver;

final class ActivityChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ActivityChooserView view;

	ActivityChooserLayoutListener(ActivityChooserView activitychooserview) {
		super();
		view = activitychooserview;
	}

	public final void onGlobalLayout() {
		if (view.isShowingPopup()) {
			if (!view.isShown()) {
				view.getListPopupWindow().dismiss();
			} else {
				view.getListPopupWindow().show();
				// provider may be null, and it hears subUiVisibilityChanged(true) only on the
				// reshow path.
				if (view.provider != null) {
					view.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}
}
