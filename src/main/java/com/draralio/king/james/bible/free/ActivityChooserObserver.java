package com.draralio.king.james.bible.free;

import android.database.DataSetObserver;

/**
 * Passes data changes from the observed data set on to the view's adapter.
 */
final class ActivityChooserObserver
extends DataSetObserver
{
  final ActivityChooserView view;
  
  ActivityChooserObserver(ActivityChooserView view)
  {
    this.view = view;
  }
  
  public final void onChanged()
  {
    // The super calls come first, then the change is forwarded.
    super.onChanged();
    this.view.adapter.notifyDataSetChanged();
  }
  
  public final void onInvalidated()
  {
    super.onInvalidated();
    this.view.adapter.notifyDataSetInvalidated();
  }
}
