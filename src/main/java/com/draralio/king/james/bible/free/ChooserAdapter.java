/*
 * List adapter for an activity chooser popup: rows come from an ActivityHistoryModel, the default
 * activity can be hidden, rows are capped at maxActivityCount, and an optional footer row is added
 * at the end. getCount, getItem and getItemViewType share the same offset rules, so a change to
 * one must be matched in the others. Setters call notifyDataSetChanged only when a value actually
 * changes, and measureContentWidth lifts the cap for a moment to size every row. dataModel must be
 * set before counts or views are requested, since those methods dereference it directly.
 */
package com.draralio.king.james.bible.free;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter
{
    final ActivityChooserView chooserView;
    private ActivityHistoryModel dataModel;
    private int maxActivityCount = 4;
    private boolean showDefaultItem = true;
    private boolean showFooter;
    private boolean highlightFirst;

    private ChooserAdapter(ActivityChooserView chooserview)
    {
        super();
        chooserView = chooserview;
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    ChooserAdapter(ActivityChooserView chooserview, byte unused)
    {
        this(chooserview);
    }

    /**
     * Measures every row with MeasureSpec UNSPECIFIED (makeMeasureSpec(0, 0)) and returns the
     * widest. The cap is raised to Integer.MAX_VALUE so every activity is counted, then restored
     * without notifyDataSetChanged.
     */
    public final int measureContentWidth()
    {
        int oldMaxActivityCount = maxActivityCount;
        maxActivityCount = Integer.MAX_VALUE;
        int maxWidth = 0;
        View itemView = null;
        int widthMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, 0);
        int itemCount = getCount();
        for (int i = 0; i < itemCount; i++)
        {
            // The previous row is passed back as convertView to reuse it, and the parent is null.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }
        maxActivityCount = oldMaxActivityCount;
        return maxWidth;
    }

    public final void setMaxActivityCount(int count)
    {
        if (maxActivityCount != count)
        {
            maxActivityCount = count;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(ActivityHistoryModel model)
    {
        // The old model is read through chooserView.adapter rather than this.dataModel, and is
        // unregistered only while the chooser is shown. The IllegalStateException that
        // unregisterObserver throws for an observer not registered is swallowed.
        ActivityHistoryModel oldModel = chooserView.adapter.dataModel;
        if (oldModel != null && chooserView.isShown())
        {
            try
            {
                oldModel.unregisterObserver(chooserView.modelDataSetObserver);
            }
            catch (IllegalStateException ignored)
            {
            }
        }
        dataModel = model;
        // Registration also happens only while the chooser is shown, so a model set while hidden
        // gets no observer here.
        if (model != null && chooserView.isShown())
        {
            model.registerObserver(chooserView.modelDataSetObserver);
        }
        notifyDataSetChanged();
    }

    public final void setShowFooter(boolean show)
    {
        if (showFooter != show)
        {
            showFooter = show;
            notifyDataSetChanged();
        }
    }

    public final void setShowDefaultItem(boolean showDefault, boolean highlight)
    {
        if (showDefaultItem != showDefault || highlightFirst != highlight)
        {
            showDefaultItem = showDefault;
            highlightFirst = highlight;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity()
    {
        return dataModel.getDefaultActivity();
    }

    public final int getActivityCount()
    {
        return dataModel.getActivityCount();
    }

    public final int getMaxActivityCount()
    {
        return maxActivityCount;
    }

    public final ActivityHistoryModel getDataModel()
    {
        return dataModel;
    }

    public final boolean isShowDefaultItem()
    {
        return showDefaultItem;
    }

    /**
     * Example: 5 activities with a default that is hidden gives 4, capped at maxActivityCount 4
     * gives 4, and the footer makes 5. The cap applies before the footer is added, so the footer
     * is never cut off.
     */
    public final int getCount()
    {
        int i = dataModel.getActivityCount();
        if (!showDefaultItem && dataModel.getDefaultActivity() != null)
        {
            i--;
        }
        i = Math.min(i, maxActivityCount);
        if (showFooter)
        {
            i++;
        }
        return i;
    }

    public final Object getItem(int i)
    {
        switch (getItemViewType(i))
        {
            case 1: // '\001'
                return null;

            case 0: // '\0'
                // When the default is hidden, position i maps to model index i + 1, so model entry
                // 0 is skipped; this matches the decrement in getCount.
                if (!showDefaultItem && dataModel.getDefaultActivity() != null)
                {
                    i++;
                }
                return dataModel.getActivity(i);
        }
        // getItemViewType returns only 0 or 1, so no position reaches this throw.
        throw new IllegalArgumentException();
    }

    public final long getItemId(int i)
    {
        return (long)i;
    }

    public final int getItemViewType(int i)
    {
        // Only the last position is the footer, and only while showFooter is set.
        if (showFooter && i == getCount() - 1)
        {
            return 1;
        } else
        {
            return 0;
        }
    }

    public final int getViewTypeCount()
    {
        return 3;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        switch (getItemViewType(i))
        {
        case 1: // '\001'
            // A recycled footer is recognised by id 1, which is set below; any other view is
            // replaced by a newly inflated footer.
            if (view == null || view.getId() != 1)
            {
                LayoutInflater layoutinflater = LayoutInflater.from(chooserView.getContext());
                view = layoutinflater.inflate(R.layout.abs__activity_chooser_view_list_item, viewgroup, false);
                view.setId(1);
                ((TextView)view.findViewById(R.id.abs__title)).setText(chooserView.context.getString(R.string.activity_chooser_view_see_all));
                return view;
            } else
            {
                return view;
            }

        case 0: // '\0'
            // A view is reused only if it carries the list item id, so a recycled footer (id 1) is
            // re-inflated as an activity row.
            if (view == null || view.getId() != R.id.abs__list_item)
            {
                LayoutInflater inflater = LayoutInflater.from(chooserView.getContext());
                view = inflater.inflate(R.layout.abs__activity_chooser_view_list_item, viewgroup, false);
            }
            PackageManager packagemanager = chooserView.context.getPackageManager();
            ImageView imageview = (ImageView)view.findViewById(R.id.abs__icon);
            android.content.pm.ResolveInfo resolveinfo = (android.content.pm.ResolveInfo)getItem(i);
            imageview.setImageDrawable(resolveinfo.loadIcon(packagemanager));
            ((TextView)view.findViewById(R.id.abs__title)).setText(resolveinfo.loadLabel(packagemanager));
            // When ActivityChooserView.isHoneycomb is set, row 0 is activated only if the default
            // is shown and highlightFirst is on. Setting false in the other cases clears the
            // activated state that recycled views may carry.
            if (ActivityChooserView.isHoneycomb)
            {
                if (showDefaultItem && i == 0 && highlightFirst)
                {
                    view.setActivated(true);
                    return view;
                } else
                {
                    view.setActivated(false);
                    return view;
                }
            } else
            {
                return view;
            }
        }
        throw new IllegalArgumentException();
    }
}
