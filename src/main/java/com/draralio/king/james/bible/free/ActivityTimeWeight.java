/*
 * Value object pairing a component name with a long time and a float weight. All three fields are
 * final and are compared by value in equals and hashCode, and toString gives a bracketed debug
 * form.
 */
package com.draralio.king.james.bible.free;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {

	public final ComponentName activity;
	public final long time;
	public final float weight;
	
	/**
	 * unflattenFromString returns null for a string it can't parse, so activity may be null;
	 * equals and hashCode both accept a null activity.
	 */
	public ActivityTimeWeight(final String activity, final long time, final float weight) {
		this(ComponentName.unflattenFromString(activity), time, weight);
	}
	
	public ActivityTimeWeight(final ComponentName activity, final long time, final float weight) {
		this.activity = activity;
		this.time = time;
		this.weight = weight;
	}
	
	@Override
	public final boolean equals(final Object target) {
		boolean equal = true;
	    if (this != target) {
	      if (target == null) {
	        equal = false;
	      } else if (getClass() != target.getClass()) {
	        equal = false;
	      } else {
	    	final ActivityTimeWeight rhs = (ActivityTimeWeight)target;
	        if (activity == null) {
	          if (rhs.activity != null) {
	            return false;
	          }
	        } else if (!activity.equals(rhs.activity)) {
	          return false;
	        }
	        if (time != rhs.time) {
	          equal = false;
	        } else if (Float.floatToIntBits(weight) != Float.floatToIntBits(rhs.weight)) {
	          equal = false;
	        }
	      }
	    }
	    return equal;
	}
	
	@Override
	public final int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((activity == null) ? 0 : activity.hashCode());
	    // Folds the 64-bit time into an int by XORing its high and low halves.
	    result = prime * result + (int)(time ^ (time >>> 32));
	    result = prime * result + Float.floatToIntBits(weight);
	    return result;
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		
		// BigDecimal prints the exact binary value, so a weight of 0.1f appears as
		// 0.100000001490116119384765625.
		return builder.append("[").append("; activity:").append(activity).append("; time:").append(time).append("; weight:")
				.append(new BigDecimal((double)weight)).append("]").toString();
	}
}
