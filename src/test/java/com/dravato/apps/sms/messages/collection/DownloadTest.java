/*
 * Runs the download service against a local HTTP server fed from a temporary copy of the CSV data.
 * Before each test it shifts the default time zone so that the service's daily timer is already
 * due, and it starts the server. runService then waits on the service's own Timer thread until the
 * download task has finished. The tests then check the stored rows, the notification, the
 * MESSAGE_UPDATED broadcasts, the boot receiver and how the category and SMS lists reflect new
 * rows.
 */
package com.dravato.apps.sms.messages.collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.SmsServer;

public class DownloadTest extends AppTestBase {
	/**
	 * Saved so stopServer can restore it, since the default zone is global to the JVM and would
	 * leak into later tests.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();
	private Application app;
	private Path data;
	private HttpServer server;

	@Before
	public void startServerAfterSevenPM() throws Exception {
		// A zone where it is now past 19:00, so that the service's timer fires at once.
		int offset = 21 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
		// Chooses the offset that makes local time 21:00. At 10:00 UTC the offset is +11. At 02:00
		// UTC it would be +19, which is out of range, so 24 is taken off to give −5, which is
		// 21:00 of the previous day.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
		app = RuntimeEnvironment.getApplication();
		// Tests append to the data, so each one works on its own copy and the shared file stays
		// unchanged.
		data = Files.createTempFile("sms", ".csv");
		Files.copy(Path.of("stubs/server/sms.csv"), data, StandardCopyOption.REPLACE_EXISTING);
		server = SmsServer.start(data);
	}

	@After
	public void stopServer() throws Exception {
		// No stop delay, so the next test can bind port 80 again at once.
		server.stop(0);
		Files.delete(data);
		TimeZone.setDefault(timeZone);
	}

	/** Creates the service as the host does, waits for its timer's first run, then destroys it. */
	private void runService() throws Exception {
		ServiceController<SMSDownloadService> controller = Robolectric.buildService(SMSDownloadService.class).create();
		Field timerField = SMSDownloadService.class.getDeclaredField("timer");
		timerField.setAccessible(true);
		// java.util.Timer runs its tasks one after another on a single thread. The latch task is
		// due now, behind the overdue 19:00 task, so the countdown happens only after the download
		// has run.
		CountDownLatch ran = new CountDownLatch(1);
		// Runs after the download task, which the timer set for 19:00, earlier than now.
		((Timer) timerField.get(controller.get())).schedule(new TimerTask() {
			@Override
			public void run() {
				ran.countDown();
			}
		}, 0);
		assertTrue(ran.await(20, TimeUnit.SECONDS));
		// Delivers whatever the download posted back to the main thread, such as list refreshes,
		// before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the service means a second runService builds a new service, as the host would
		// on a later start.
		controller.destroy();
	}

	private List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private long updates() {
		// The count covers every broadcast sent since the test began, so a second run that sends
		// nothing leaves it unchanged.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> SMSDownloadService.MESSAGE_UPDATED.equals(intent.getAction())).count();
	}

	@Test
	public void downloadsEveryNewRowOnceADay() throws Exception {
		runService();
		// Each row is {category, text, version}.
		List<String[]> rows = new DownloadedSMSProvider(app).listSMS();
		assertEquals(4, rows.size());
		assertArrayEquals(new String[] { "Friendship",
				"Good friends are like stars: you don't always see them, but you know they're there.", "1" }, rows.get(0));
		assertArrayEquals(new String[] { "Love", "You had me at \"hello\".", "1" }, rows.get(1));
		Notification notification = notifications().get(0);
		assertEquals("4 New SMS Added", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SMSCategoryListActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, updates());

		// The same day, a newer row on the server is not fetched.
		Files.writeString(data, "Love,Always you.,3\n", StandardCharsets.UTF_8, StandardOpenOption.APPEND);
		runService();
		assertEquals(4, new DownloadedSMSProvider(app).listSMS().size());
		assertEquals(1, updates());
	}

	@Test
	public void aRunThatFindsNothingNewStoresAndNotifiesNothing() throws Exception {
		// A row is stored before the first run, so that run finds nothing new, and no notification
		// or broadcast follows.
		new DownloadedSMSProvider(app).insertSMS("Love", "You had me at \"hello\".", "2");
		runService();
		assertEquals(1, new DownloadedSMSProvider(app).listSMS().size());
		assertTrue(notifications().isEmpty());
		assertEquals(0, updates());
	}

	@Test
	public void bootStartsTheDownloadService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling lets the boot broadcast reach the receiver registered for it, which starts the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SMSDownloadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aDownloadRefreshesTheCountsMarksAndLists() throws Exception {
		SMSCategoryListActivity categories = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		runService();
		ListView list = (ListView) categories.findViewById(R.id.smscategories);
		// Before the download, Friendship showed 4 and Love 3. After it, Friendship shows 6 and
		// Love 4, so the downloaded rows add to the bundled counts.
		assertEquals("6", rowText(list, 2, R.id.categoryitemcount));
		assertEquals("4", rowText(list, 4, R.id.categoryitemcount));
		String[] marks = { "Birthday", "Friendship", "Good Morning", "Love" };
		// visible[i] belongs to adapter row i + 1, because row 0 is the submit entry.
		int[] visible = { View.GONE, View.VISIBLE, View.VISIBLE, View.GONE };
		for (int i = 0; i < marks.length; i++) {
			assertEquals(marks[i], visible[i],
					list.getAdapter().getView(i + 1, null, list).findViewById(R.id.newicon).getVisibility());
		}
		SMSListActivity friendship = Robolectric.buildActivity(SMSListActivity.class,
				ReadTest.tap(categories, R.id.smscategories, 2)).setup().get();
		ListView sms = (ListView) friendship.findViewById(R.id.smsnames);
		// The two downloaded Friendship rows come first with the new-mark, followed by the four
		// bundled texts, so FRIENDSHIP[0] sits at index 2.
		assertEquals(6, sms.getAdapter().getCount());
		assertEquals("A friend is a gift you give yourself.", rowText(sms, 0, R.id.smstext));
		assertEquals(View.VISIBLE, sms.getAdapter().getView(0, null, sms).findViewById(R.id.newicon).getVisibility());
		assertEquals(ReadTest.FRIENDSHIP[0], rowText(sms, 2, R.id.smstext));
	}
}
