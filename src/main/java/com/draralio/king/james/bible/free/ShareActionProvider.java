package com.draralio.king.james.bible.free;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Share item of the options menu: its action view lists the apps that take the share intent, most
 * used first as ranked by the history file, and starts the one chosen.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String shareHistoryFileName;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView chooserView = new ActivityChooserView(context);
        chooserView.provider = this;
        // The history file name is read when the view is made, so it has to be set first.
        chooserView.adapter.setDataModel(ActivityHistoryModel.getInstance(context, shareHistoryFileName));
        return chooserView;
    }

    public void setShareHistoryFileName(String shareHistoryFileName) {
        // Only later calls use the new name; a view already made keeps its model.
        this.shareHistoryFileName = shareHistoryFileName;
    }

    public void setShareIntent(Intent shareIntent) {
        // Reads the name at call time, so setShareHistoryFileName has to come first for this to
        // reach the same model.
        ActivityHistoryModel.getInstance(context, shareHistoryFileName).setIntent(shareIntent);
    }
}
