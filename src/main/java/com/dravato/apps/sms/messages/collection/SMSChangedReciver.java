/*
 * Reloads the downloaded SMS into the shared helper when a broadcast arrives, but only if a helper
 * already exists; otherwise it just logs the event.
 */
package com.dravato.apps.sms.messages.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SMSChangedReciver extends BroadcastReceiver {
	private static final String TAG = SMSChangedReciver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean alive = SMSHelper.isAlive();
		if (alive) {
			Log.i(TAG, "Helper is alive, refreshing");
			// Passes a null context; this line is reached only after isAlive returned true.
			SMSHelper helper = SMSHelper.getInstance(null);
			helper.loadDownloadedSMS();
		}else{
			Log.i(TAG, "Helper is dead, ignoring refresh");
		}
	}

}
