/*
 * Checks that the launcher lists 66 book names, from Genesis to Revelation, and that tapping a row
 * starts the screen activity for that book.
 */
package com.draralio.king.james.bible.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
   @Test
   public void listsTheBooksAndOpensTheOneTapped() {
      Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
      ListView list = launcher.getListView();
      assertEquals(66, list.getAdapter().getCount());
      assertEquals("Genesis", list.getAdapter().getItem(0));
      assertEquals("Revelation", list.getAdapter().getItem(65));

      // Row 1, the second book, must open Audio83613; ScreenCacheTest and ScreenLiveStreamTest
      // pick rows the same way, as a screen's number minus Launcher.FIRST_SCREEN.
      shadowOf(list).performItemClick(1);
      Intent started = shadowOf(launcher).getNextStartedActivity();
      assertEquals(Audio83613.class.getName(), started.getComponent().getClassName());
   }
}
