package com.draralio.king.james.bible.free;

// Anonymous Task Class
final class ShowTrackTask2 implements Runnable
{
	final Audio83648 activity;
		final AudioItem item;
		final StreamMetadata track;
		
		/**
		 Constructor for inner class.
		 */
		ShowTrackTask2(Audio83648 activity, AudioItem item, StreamMetadata track)
		{
			this.activity = activity;
			this.item = item;
			this.track = track;
		}
		
		/**
		 Executes the task.
		 */
		@Override
		public final void run()
		{
			// Get rid of the working dialog
			this.activity.removeDialog(3);

			// The item and track are applied before the dialog is shown; access$4100 runs after
			// showDialog, using the item's uri.
			Audio83648.access$3200(this.activity, this.item, this.track);
			// Show the info
			Audio83648.access$4600(this.activity);
			this.activity.showingTrackInfo = true;
			this.activity.showDialog(2);

			Audio83648.access$4100(this.activity, this.item.getUri());
		}
	}
