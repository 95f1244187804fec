package com.draralio.king.james.bible.free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils
{

	/**
	 Replaces a view with a newly inflated layout. This method only works if
	 the view has a parent.
	 
	 @param current A view currently on the screen that will be replaced.
	 @param layoutId References the layout to replace.
	 @return The newly created and displayed view, or null if it could not be
	 replaced.
	 */
	public static View replaceView(View current, int layoutId)
	{
	    View newView = null;
	
	    // See if we have a view to replace
	    if (current != null)
	    {
	        // Get the inflater service
	        LayoutInflater inflater = (LayoutInflater) current.getContext()
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	        // See if we have an inflater
	        if (inflater != null)
	        {
	            // See if we have a parent
	            ViewGroup parent = (ViewGroup) current.getParent();
	            if (parent != null)
	            {
	                // Find the current position of the view in the parent
	                int position = parent.indexOfChild(current);
	
	                // Remove the current view from the parent
	                parent.removeView(current);
	
	                // Inflate the new view
	                newView = inflater.inflate(layoutId, parent, false);
	
	                // Add the new view to the parent in the same position as the
	                // previous
	                parent.addView(newView, position);
	            }
	        }
	    }
	
	    return newView;
	}
}
