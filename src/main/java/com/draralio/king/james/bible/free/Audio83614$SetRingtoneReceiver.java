package com.draralio.king.james.bible.free;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio83614$SetRingtoneReceiver extends BroadcastReceiver {

  private static final String SET_RINGTONE_OK_INTENT = "com.draralio.king.james.bible.free.SetRingtoneService.RINGTONE_SET";
  private static final String SET_RINGTONE_ERROR_INTENT = "com.draralio.king.james.bible.free.SetRingtoneService.ERROR";

  /**
	 * SetRingtoneReceiver constructor
	 *
	 * @param audio the Audio83614 instance this receiver belongs to
	 */
	public Audio83614$SetRingtoneReceiver(final Audio83614 audio) {
		super();
		this.audio = audio;
	}

	final Audio83614 audio;

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Both outcomes are recognised but need no handling here
    if (!SET_RINGTONE_OK_INTENT.equals(action)) {
      SET_RINGTONE_ERROR_INTENT.equals(action);
    }
  }
}
