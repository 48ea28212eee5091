/*
 * Opens the submit screen from the category list's first row and submits through the spinner and
 * text box against a local server. Each submission waits for a new toast. The test checks the
 * decoded fields that the server recorded, and the messages for blank text, no active network, an
 * HTTP 500 and an unreachable server.
 */
package com.dravato.apps.sms.messages.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.SmsServer;

public class SubmitTest extends AppTestBase {
	private HttpServer server;
	private SMSSubmitActivity activity;

	@Before
	public void openSubmitScreen() throws Exception {
		// SUBMISSIONS is static and outlives each test, so it is emptied before each one.
		SmsServer.SUBMISSIONS.clear();
		server = SmsServer.start(Path.of("stubs/server/sms.csv"));
		SMSCategoryListActivity categories = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		activity = Robolectric.buildActivity(SMSSubmitActivity.class, ReadTest.tap(categories, R.id.smscategories, 0))
				.setup().get();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void submit(int category, String text) throws Exception {
		((Spinner) activity.findViewById(R.id.catspinner)).setSelection(category);
		((EditText) activity.findViewById(R.id.smsedit)).setText(text);
		// The toast count is taken before the click so that only a toast raised by this submission
		// ends the wait.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void submitsTheSMSWithItsCategory() throws Exception {
		// Spinner index 3 is Love, after Birthday, Friendship and Good Morning. The "&" survives
		// because it is form-encoded on the way out and decoded by the server.
		submit(3, "Together is my favourite place to be & stay.");
		assertEquals("SMS Submitted Successfully !!", ShadowToast.getTextOfLatestToast());
		assertEquals(Map.of("category", "Love", "sms", "Together is my favourite place to be & stay.", "author",
				"SMSUser"), SmsServer.SUBMISSIONS.get(0));
	}

	@Test
	public void refusesEmptyTextAndNoNetworkAndSaysWhenASendFails() throws Exception {
		// Text that is only spaces is refused before any network check.
		submit(0, "   ");
		assertEquals("Please input the SMS Text", ShadowToast.getTextOfLatestToast());
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network makes the screen refuse to send, so nothing reaches the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		submit(0, "Hello");
		assertEquals("No Network Connection", ShadowToast.getTextOfLatestToast());
		assertTrue(SmsServer.SUBMISSIONS.isEmpty());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		server.stop(0);
		// A server on the same port answers 500, which the app reports with the same failure
		// message it gives when the server is down.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/smssubmit", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		submit(0, "Hello");
		assertEquals("SMS Submitted Failed !!\n Please check the internet connection..",
				ShadowToast.getTextOfLatestToast());
		server.stop(0);
		// With nothing listening on port 80, the connection fails and the same message appears.
		submit(0, "Hello");
		assertEquals("SMS Submitted Failed !!\n Please check the internet connection..",
				ShadowToast.getTextOfLatestToast());
	}
}
