/*
 * Background service that fetches new messages from a remote CSV endpoint once a day and stores
 * them through DownloadedSMSProvider. onCreate opens the provider and schedules updateTask on a
 * Timer thread for 19:00 with a 24-hour period; onDestroy closes the provider and cancels the
 * timer. Each run is skipped if a shared preference already records today's day string. Otherwise
 * it requests versions above the newest one stored and inserts every record. When the result is
 * not empty, it saves the day, posts a notification that opens SMSCategoryListActivity, and
 * broadcasts MESSAGE_UPDATED.
 */
package com.dravato.apps.sms.messages.collection;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.csvreader.CsvReader;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SMSDownloadService extends Service
{
	/**
	 * Broadcast action sent after new messages have been stored.
	 */
	public static final String MESSAGE_UPDATED = "com.dravato.apps.sms.messages.collection.SMSDownloadService.MESSAGE_UPDATED";

	private static final String TAG = SMSDownloadService.class.getSimpleName();

	/**
	 * Preference key holding the day string of the last download that returned messages.
	 */
	private static final String PREF_KEY = "download date";

	DownloadedSMSProvider provider=null;

	private static final String PREFS_NAME = "smslist";

	@Override
	public IBinder onBind(Intent arg0)
	{
		// The service is started, not bound; returning null refuses binding.
		return null;
	}

	private Timer timer;

	@Override
	public void onCreate()
	{
		super.onCreate();
		provider = new DownloadedSMSProvider(getApplicationContext());
		Log.i(TAG, "Service creating");
		timer = new Timer("SMSCheckTimer");
		// Run daily, starting at 19:00 today.
		Date date = new Date();
		// Only hours and minutes are set, so seconds carry over from now. If 19:00 has already
		// passed, Timer runs the task at once and then every 86,400,000 ms (1000 × 60 × 60 × 24).
		date.setHours(19);
		date.setMinutes(00);
		Log.i(TAG, "Timer scheduled "+date.toString());
		timer.schedule(updateTask, date, 1000 * 60 * 60 *24);
	}
	
	private TimerTask updateTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Log.i(TAG, "Timer task doing work");
		    	// Restore preferences
		    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		    	SharedPreferences.Editor editor = settings.edit();
		    	String lastUpdateDate = settings.getString(PREF_KEY, "");
		    	String dateToday = createDateStr();
		    	// Same-day guard: a service restart, or an immediate run on a day that already
		    	// received messages, does no network work.
		    	if (dateToday.equals(lastUpdateDate))
		    	{
		    		Log.i(TAG, "SMS Already Downloaded Today so SKIPPING "+dateToday);
		    	}
		    	else
		    	{
		    		try
					{
						long lastVersion = provider.getLatestVersion();
			    		Log.i(TAG, "Latest Version in DB "+lastVersion);
						// Asks only for versions above the newest stored; with 41 in the database
						// the request carries newversion=42.
						List<String[]> smsList = downloadSMS(lastVersion+1);
						int downloadedCount = smsList.size();
						Log.i(TAG, "Received SMS Count "+downloadedCount);
						for (String[] sms : smsList)
						{
							// Fields are category, text and version, in the order downloadSMS
							// builds them.
							provider.insertSMS(sms[0], sms[1], sms[2]);
						}
						// The day is saved only when something arrived, so an empty result leaves
						// the day open for another try on the next run.
						if (downloadedCount > 0)
						{
							editor.putString(PREF_KEY, dateToday);
							// Commit the edits!
							editor.commit();
				    		// Sets an ID for the notification
				    		int SERVER_DATA_RECEIVED = 1;
				    		// Get a reference to the NotificationManager
				    		String ns = Context.NOTIFICATION_SERVICE;
				    		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
				    		
				    		int icon = R.drawable.ic_launcher;
				    		CharSequence tickerText = "Updated SMS Database";
				    		long when = System.currentTimeMillis();
				    		
				    		Notification notification = new Notification(icon, tickerText, when);
				    		Context context = getApplicationContext();
				    		CharSequence contentTitle = "10000+ SMS Messages Collection";
				    		CharSequence contentText = smsList.size()+" New SMS Added";
				    		Intent notificationIntent = new Intent(SMSDownloadService.this, SMSCategoryListActivity.class);
				    		notificationIntent.setAction(Intent.ACTION_MAIN);
				    		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				    		PendingIntent contentIntent = PendingIntent.getActivity(SMSDownloadService.this, 0, notificationIntent, 0);

				    		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

				    		// Auto-cancel removes the notification once it is tapped, and reusing
				    		// ID 1 replaces any earlier update notification instead of adding
				    		// another.
				    		notification.flags|=Notification.FLAG_AUTO_CANCEL|Notification.FLAG_SHOW_LIGHTS;
				    		
				    		// Send the notification.
				    		mNotificationManager.notify(SERVER_DATA_RECEIVED, notification);
							Intent messageIntent = new Intent(MESSAGE_UPDATED);
							sendBroadcast(messageIntent);
						}
					}
					catch (Throwable e)
					{
						// Catching Throwable keeps every failure inside run; an exception escaping
						// a TimerTask would end the Timer thread and stop all later daily runs.
						e.printStackTrace();
					} 
		    	}
			}
		};
		private String createDateStr()
		{
			Calendar cal = Calendar.getInstance();
	    	// Calendar.MONTH is zero-based, so the string serves only as a same-day comparison
	    	// key, not a readable date.
	    	return cal.get(Calendar.DATE)+":"+cal.get(Calendar.MONTH)+":"+cal.get(Calendar.YEAR);
		}

		private List<String[]> downloadSMS(long version) throws StreamCorruptedException, IllegalStateException, IOException, ClassNotFoundException
	    {
	        URL url = new URL("http://sms-updates.example/getversionsms?newversion="+Long.toString(version));
	        HttpURLConnection conn = (HttpURLConnection)url.openConnection();

	        // Reads the response as UTF-8 CSV and keeps only the first three columns of each
	        // record.
	        CsvReader reader = new CsvReader(conn.getInputStream(), ',', Charset.forName("UTF-8"));

	        // Each record: category, text, version.
	        List<String[]> records = new ArrayList<String[]>();
	        try
	        {
	        	while (reader.readRecord())
	        	{
	        		String[] record = new String[] {reader.get(0), reader.get(1), reader.get(2)};
	        		records.add(record);
	        	}
	        }
	        finally
	        {
	        	// Closing in finally releases the reader and the connection even when parsing
	        	// fails midway; the exception still propagates to the timer task.
	        	reader.close();
	        	conn.disconnect();
	        }
	        return records;
	    }

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			Log.i(TAG, "Service destroying");
			provider.close();
			// Cancelling prevents future runs; a run already executing on the timer thread is not
			// interrupted.
			timer.cancel();
			timer=null;
		}

}
