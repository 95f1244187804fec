package com.draralio.king.james.bible.free;

import java.util.List;

// playback list callback interface
public interface ListsListener {
    /**
     * Receives the current playlist and selected list entries as strings.
     */
    void onListsUpdated(List<String> playList, List<String> selectedList);
}
