/*
 * Follows a reader from the category list into a category's SMS list and then into the paging
 * reader. It checks order, search, paging limits and sharing. It also walks the interstitial
 * rules: resumes raise a skip count, a tap past the skip threshold shows the ad and opens its
 * target only after dismissal, and a display cap stops further ads. tap and FRIENDSHIP are shared
 * with DownloadTest and SubmitTest.
 */
package com.dravato.apps.sms.messages.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ReadTest extends AppTestBase {
	/**
	 * The bundled Friendship texts in the order the list shows them.
	 */
	static final String[] FRIENDSHIP = { "A true friend is the one who walks in when the rest walk out.",
			"Friends make the good times better and the hard times easier.",
			"Thanks for being my friend, rain or shine.", "Distance means little when someone means so much." };

	/** Taps the row at position of the list in activity and returns the intent that the tap started. */
	static Intent tap(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Position serves as both position and row id. getNextStartedActivity returns null when
		// the tap started nothing, which the ad test relies on.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	static SMSListActivity openFriendship() {
		SMSCategoryListActivity categories = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		// Row 2 is Friendship: row 0 is the submit entry and row 1 is Birthday.
		return Robolectric.buildActivity(SMSListActivity.class, tap(categories, R.id.smscategories, 2)).setup().get();
	}

	@Test
	public void categoryShowsItsSMSInOrder() {
		SMSListActivity activity = openFriendship();
		ListView list = (ListView) activity.findViewById(R.id.smsnames);
		assertEquals("Friendship", ((TextView) activity.findViewById(R.id.cattitle)).getText().toString());
		assertEquals(FRIENDSHIP.length, list.getAdapter().getCount());
		for (int i = 0; i < FRIENDSHIP.length; i++) {
			assertEquals(FRIENDSHIP[i], rowText(list, i, R.id.smstext));
		}
	}

	@Test
	public void searchFiltersTheSMS() {
		SMSListActivity activity = openFriendship();
		((EditText) activity.findViewById(R.id.search)).setText("  FRIENDS ");
		ListView list = (ListView) activity.findViewById(R.id.smsnames);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(FRIENDSHIP[1], rowText(list, 0, R.id.smstext));
	}

	@Test
	public void readerOpensOnTheTappedSMSAndStopsAtTheEnds() {
		SMSListActivity list = openFriendship();
		((EditText) list.findViewById(R.id.search)).setText("friends");
		// Filtered row 0 is FRIENDSHIP[1]. The reader still pages through all four texts and opens
		// at index 1, so the page label reads "2/4".
		SMSDisplayerActivity reader = Robolectric.buildActivity(SMSDisplayerActivity.class,
				tap(list, R.id.smsnames, 0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) reader.findViewById(R.id.awesomepager);
		TextView page = (TextView) reader.findViewById(R.id.page);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/4", page.getText().toString());
		reader.findViewById(R.id.previcon).performClick();
		// From index 1 the first click reaches 0 and the second stays there, so the label reads
		// "1/4".
		reader.findViewById(R.id.previcon).performClick();
		assertEquals("1/4", page.getText().toString());
		// Four clicks from index 0 stop at 3 rather than running past the end.
		for (int i = 0; i < 4; i++) {
			reader.findViewById(R.id.nexticon).performClick();
		}
		assertEquals(3, pager.getCurrentItem());
		assertEquals("4/4", page.getText().toString());
	}

	@Test
	public void shareSendsTheSMSAndShowsAnAdOnReturn() {
		SMSListActivity list = openFriendship();
		ActivityController<SMSDisplayerActivity> controller = Robolectric.buildActivity(SMSDisplayerActivity.class,
				tap(list, R.id.smsnames, 2)).setup();
		controller.get().findViewById(R.id.shareicon).performClick();
		Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(FRIENDSHIP[2], send.getStringExtra(Intent.EXTRA_TEXT));
		// Coming back from the chooser counts as a resume, and it shows an interstitial.
		controller.pause().resume();
		assertEquals(1, SMSCategoryListActivity.adDispayCount);
	}

	@Test
	public void interstitialsFollowTheSharedSkipAndDisplayCounts() {
		ActivityController<SMSCategoryListActivity> controller = Robolectric.buildActivity(SMSCategoryListActivity.class)
				.setup();
		SMSCategoryListActivity categories = controller.get();
		// One skip so far: the category opens at once, with no ad.
		assertNotNull(tap(categories, R.id.smscategories, 1));
		for (int i = 0; i < 5; i++) {
			controller.pause().resume();
		}
		// More than five skips: the ad shows, and the category opens once it is dismissed.
		assertNull(tap(categories, R.id.smscategories, 1));
		assertEquals(1, SMSCategoryListActivity.adDispayCount);
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(categories).getNextStartedActivity();
		assertEquals(SMSListActivity.class.getName(), opened.getComponent().getClassName());

		ActivityController<SMSListActivity> listController = Robolectric.buildActivity(SMSListActivity.class, opened)
				.setup();
		// The counters are static on SMSCategoryListActivity, so this screen's resumes and taps
		// count against the same totals.
		SMSListActivity list = listController.get();
		assertNotNull(tap(list, R.id.smsnames, 0));
		for (int i = 0; i < 4; i++) {
			listController.pause().resume();
		}
		assertNull(tap(list, R.id.smsnames, 0));
		assertEquals(2, SMSCategoryListActivity.adDispayCount);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SMSDisplayerActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Five ads shown in this launch: past the cap, the tap opens at once.
		SMSCategoryListActivity.adDispayCount = 5;
		for (int i = 0; i < 5; i++) {
			listController.pause().resume();
		}
		assertNotNull(tap(list, R.id.smsnames, 0));
		assertEquals(5, SMSCategoryListActivity.adDispayCount);
	}
}
