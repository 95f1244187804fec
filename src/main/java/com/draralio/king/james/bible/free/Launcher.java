package com.draralio.king.james.bible.free;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists the 66 book screens, Audio83612 to Audio83677 in order, and opens the
 * one tapped through ActivityLauncher.
 */
public class Launcher extends SherlockListActivity {
   /**
    * Number of the first screen: position 0 opens Audio83612 and position 65 opens Audio83677.
    */
   static final int FIRST_SCREEN = 83612;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
            getResources().getStringArray(R.array.launcher_screen_titles)));
   }

   @Override
   protected void onListItemClick(ListView list, View view, int position, long id) {
      String title = (String) list.getItemAtPosition(position);
      // The screen is found by name, so the order of R.array.launcher_screen_titles must match the
      // screen numbering.
      ActivityLauncher.launchByName(this, "Audio" + (FIRST_SCREEN + position), title);
   }
}
