/*
 * Drives the category screen from launch. It checks the rows and their counts, the search filter,
 * and the back-button dialogs. The dialogs go from "Rate us!" to "Recommend to Friends?" once a
 * rating choice is remembered, and the last step shows the interstitial before the screen
 * finishes. Each test builds its activity with setup(), which runs it through create, start and
 * resume, and relies on AppTestBase having reset the ad counters and helper.
 */
package com.dravato.apps.sms.messages.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CategoryListTest extends AppTestBase {
	@Test
	public void opensOnTheCategoriesWithTheirCounts() {
		SMSCategoryListActivity activity = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.smscategories);
		String[] names = { "Submit New SMS", "Birthday", "Friendship", "Good Morning", "Love" };
		// The null for the submit row is never compared, because the loop below starts at index 1.
		String[] counts = { null, "3", "4", "3", "3" };
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 1; i < names.length; i++) {
			assertEquals(names[i], rowText(list, i, R.id.categoryname));
			assertEquals(counts[i], rowText(list, i, R.id.categoryitemcount));
		}
		// Row 0 is checked on its own: it shows no count, and its icon comes from a resource
		// rather than from category data.
		View submitRow = list.getAdapter().getView(0, null, list);
		assertEquals(names[0], rowText(list, 0, R.id.categoryname));
		assertEquals(View.GONE, submitRow.findViewById(R.id.categoryitemcount).getVisibility());
		assertEquals(R.drawable.ic_submit, shadowOf(((ImageView) submitRow.findViewById(R.id.icon)).getDrawable())
				.getCreatedFromResId());
		// Row 1 is Birthday. Nothing has been downloaded yet, so it shows no new-mark.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.newicon).getVisibility());
		assertTrue(((LinearLayout) activity.findViewById(R.id.adholder)).getChildAt(0) instanceof AdView);
		// Opening the category screen starts the download service, which DownloadTest exercises.
		assertEquals(SMSDownloadService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void searchFiltersTheCategories() throws Exception {
		SMSCategoryListActivity activity = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.smscategories);
		((EditText) activity.findViewById(R.id.search)).setText(" Good ");
		// The filtered list may reach the adapter after setText returns, so the test polls instead
		// of reading the count at once. The surrounding spaces show that the query is trimmed
		// before matching.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Good Morning", rowText(list, 0, R.id.categoryname));
	}

	private static AlertDialog pressBack(SMSCategoryListActivity activity) {
		// A back press shows a dialog rather than leaving, so the caller takes the dialog that was
		// shown last.
		activity.onBackPressed();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the click posted to the main looper, such as a dialog dismissal or
		// the InterstitialAd dismissal, before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void rateNowOpensTheStoreAndLeavesAndLaterBacksGoToRecommend() {
		SMSCategoryListActivity activity = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		// With fresh state, the first back press asks for a rating.
		AlertDialog rate = pressBack(activity);
		assertEquals("Rate us!", title(rate));
		press(rate, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.dravato.apps.sms.messages.collection",
				store.getDataString());
		// Choosing to rate both opens the store and finishes the screen.
		assertTrue(activity.isFinishing());
		// A new activity in the same test no longer asks for a rating, so that choice is kept
		// somewhere that outlives the activity.
		SMSCategoryListActivity next = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		assertEquals("Recommend to Friends?", title(pressBack(next)));
	}

	@Test
	public void rateLaterIsRememberedThenRecommendSureSharesAndLaterLeavesAfterTheAd() throws Exception {
		SMSCategoryListActivity activity = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		AlertDialog rate = pressBack(activity);
		((CheckBox) rate.findViewById(R.id.skip)).setChecked(true);
		// Ticking skip before choosing Later is enough for the next activity to skip straight to
		// the recommend dialog.
		press(rate, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		AlertDialog recommend = pressBack(activity);
		assertEquals("Recommend to Friends?", title(recommend));
		press(recommend, DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent, so the shared text is read from its
		// EXTRA_INTENT.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("\"SMS Messages Collection\""));
		// Sharing leaves the screen open; only Later leaves.
		assertFalse(activity.isFinishing());

		activity = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		Field interstitial = SMSCategoryListActivity.class.getDeclaredField("interstitial");
		interstitial.setAccessible(true);
		// The field is read by reflection because no accessor for it is shown.
		InterstitialAd ad = (InterstitialAd) interstitial.get(activity);
		// InterstitialAd.loadAd sets ready at once, so the ad is ready as soon as setup() ends.
		assertTrue(ad.isReady());
		press(pressBack(activity), DialogInterface.BUTTON_NEGATIVE);
		// Ready drops to false only in show(), so this proves that Later displayed the ad. press()
		// idled the posted dismissal before the finish check.
		assertFalse(ad.isReady());
		assertTrue(activity.isFinishing());
	}
}
