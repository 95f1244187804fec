/*
 * Pairs a ResolveInfo with a mutable float weight. Ordering, equality and hashing all use only the
 * weight, never the ResolveInfo.
 */
package com.draralio.king.james.bible.free;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {

    public WeightedResolveInfo(ActivityHistoryModel model, ResolveInfo resolveinfo) {
        activityChooserModel = model;
        resolveInfo = resolveinfo;
    }

    public final int compareTo(Object obj) {
        WeightedResolveInfo weightedresolveinfo = (WeightedResolveInfo) obj;
        // Sorts by descending weight. For non-negative floats the bit patterns rise with value, so
        // with this at 1.0f and the other at 2.0f the result is positive and the heavier one sorts
        // first.
        return Float.floatToIntBits(weightedresolveinfo.weight) - Float.floatToIntBits(weight);
    }

    public final boolean equals(Object obj) {
        // Two instances with equal weights are equal even if they wrap different activities.
        if (this != obj)
            if (obj == null)
                return false;
            else if (getClass() != obj.getClass())
                return false;
            else if (Float.floatToIntBits(weight) != Float.floatToIntBits(((WeightedResolveInfo) obj).weight))
                return false;
        return true;
    }

    public final int hashCode() {
        return 31 + Float.floatToIntBits(weight);
    }

    public final String toString() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("[");
        stringbuilder.append("resolveInfo:").append(resolveInfo.toString());
        // BigDecimal prints the exact binary value of the float, so 0.1f appears as
        // 0.100000001490116119384765625.
        stringbuilder.append("; weight:").append((new BigDecimal(weight)).toString());
        stringbuilder.append("]");
        return stringbuilder.toString();
    }

    public final ResolveInfo resolveInfo;
    public float weight;
    final ActivityHistoryModel activityChooserModel;
}
