/*
 * Moves the seek bar to the service's current position and shows it as text, or 0:00 when the
 * position is -1, then reposts the owner's progressRunnable one second later only while playing,
 * so updates stop once playback does. With no service it does nothing.
 */
package com.draralio.king.james.bible.free;

final class ProgressUpdateTask5 implements Runnable {
			final Audio83614 owner;

			ProgressUpdateTask5(Audio83614 owner) {
				this.owner = owner;
			}

			@Override
			public final void run() {
				if (this.owner.audioService != null) {
					if (this.owner.seekBar != null) {
						int position = this.owner.audioService.getCurrentPosition();
						if (position != -1) {
							this.owner.seekBar.setProgress(position);
							this.owner.setCurrentTime(Audio83614
									.formatTime(position));
						} else {
							this.owner.seekBar.setProgress(position);
							this.owner.setCurrentTime("0:00");
						}
						if (this.owner.audioService.isPlaying()) {
							this.owner.seekBar.postDelayed(
									this.owner.progressRunnable, 1000L);
}
					} else {
						Audio83614.access$4000();
		}
		}
	}
		}
