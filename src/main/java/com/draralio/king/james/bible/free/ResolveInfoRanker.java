/*
 * Ranks entries by how recently and how often their package appears in the history list. Each
 * update zeroes every entry's weight, indexes the entries by package name, adds decayed history
 * weights, then sorts the weighted list in place by the entries' own ordering.
 */
package com.draralio.king.james.bible.free;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolveInfoRanker implements ListsListener {
    final ActivityHistoryModel owner;
    private final Map entries;
    
    private ResolveInfoRanker(ActivityHistoryModel chooser) {
        owner = chooser;
        entries = new HashMap();
    }

    ResolveInfoRanker(ActivityHistoryModel chooser, byte unused) {
        this(chooser);
    }
    
    @Override
    public final void onListsUpdated(List weightedList, List historyList) {
        Map entries = this.entries;
        entries.clear();
        int size = weightedList.size();
        for (int i = 0; i < size; i++) {
            WeightedResolveInfo entry = (WeightedResolveInfo)weightedList.get(i);
            // Zeroing first means weights never carry over between updates; if two entries share a
            // package name, the later one takes the map slot.
            entry.weight = 0.0f;
            entries.put(entry.resolveInfo.activityInfo.packageName, entry);
        }
        // Newest history records count most; each older record's weight decays by 5%
        float weight = 1.0f;
        int historySize = historyList.size();
        for (int i = historySize - 1; i >= 0; i--) {
            ActivityTimeWeight info = (ActivityTimeWeight)historyList.get(i);
            WeightedResolveInfo entry = (WeightedResolveInfo)entries.get(info.activity.getPackageName());
            if (entry != null) {
                entry.weight += weight * info.weight;
                // Example: three matching records with weight 1 each, newest first, add 1, 0.95
                // and 0.9025; records whose package has no entry do not advance the decay.
                weight *= 0.95f;
            }
        }
        Collections.sort(weightedList);
    }
}
