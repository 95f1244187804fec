package com.draralio.king.james.bible.free;

import java.util.List;

// sorts the chooser's activities by the history of choices
public interface ListsListener {
    /**
     * Receives the WeightedResolveInfo entries to sort and the ActivityTimeWeight history records.
     */
    void onListsUpdated(List activities, List historicalRecords);
}
