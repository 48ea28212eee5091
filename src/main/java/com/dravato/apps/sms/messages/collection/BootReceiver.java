package com.dravato.apps.sms.messages.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Start the SMS download service once boot is complete.
		Intent i = new Intent(context, SMSDownloadService.class);
		context.startService(i);

	}

}
