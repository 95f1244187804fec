package com.draralio.king.james.bible.free;

/**
 * Mirrors the service position on Audio83613's seek bar and time text, and posts itself again
 * once a second while playback runs. (Does the same as ProgressUpdateTask5 for Audio83614.)
 */
final class Audio83613ProgressUpdater implements Runnable {
			final Audio83613 owner;

			Audio83613ProgressUpdater(Audio83613 owner) {
				this.owner = owner;
			}

			@Override
			public final void run() {
				// Nothing is updated or reposted until the service is set.
				if (this.owner.audioService != null) {
					if (this.owner.seekBar != null) {
						int position = this.owner.audioService.getCurrentPosition();
						// A position of -1 still goes to the seek bar, but the label shows 0:00.
						if (position != -1) {
							this.owner.seekBar.setProgress(position);
							this.owner.setCurrentTimeText(Audio83613
									.formatTime(position));
						} else {
							this.owner.seekBar.setProgress(position);
							this.owner.setCurrentTimeText("0:00");
						}
						// Rescheduling stops once playback stops.
						if (this.owner.audioService.isPlaying()) {
							// owner.progressUpdater is posted, not this, so the loop continues
							// only if that field holds this runnable.
							this.owner.seekBar.postDelayed(
									this.owner.progressUpdater, 1000L);
						}
					} else {
						// Without a seek bar the loop ends here and updateProgress is called
						// instead.
						Audio83613.updateProgress();
					}
				}
			}
		}
