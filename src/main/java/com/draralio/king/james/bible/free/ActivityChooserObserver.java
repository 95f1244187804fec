package com.draralio.king.james.bible.free;

import android.database.DataSetObserver;

/**
 * Passes data changes from the observed data set on to the view's field b.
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
    this.view.b.notifyDataSetChanged();
  }
  
  public final void onInvalidated()
  {
    super.onInvalidated();
    this.view.b.notifyDataSetInvalidated();
  }
}
