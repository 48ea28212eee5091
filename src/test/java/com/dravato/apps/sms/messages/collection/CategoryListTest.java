package com.dravato.apps.sms.messages.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryListTest extends AppTestBase {
	@Test
	public void opensOnTheCategoriesWithTheirCounts() {
		SMSCategoryListActivity activity = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.smscategories);
		String[] names = { "Submit New SMS", "Birthday", "Friendship", "Good Morning", "Love" };
		String[] counts = { null, "3", "4", "3", "3" };
		assertEquals(names.length, list.getAdapter().getCount());
		for (int i = 1; i < names.length; i++) {
			assertEquals(names[i], rowText(list, i, R.id.categoryname));
			assertEquals(counts[i], rowText(list, i, R.id.categoryitemcount));
		}
		View submitRow = list.getAdapter().getView(0, null, list);
		assertEquals(names[0], rowText(list, 0, R.id.categoryname));
		assertEquals(View.GONE, submitRow.findViewById(R.id.categoryitemcount).getVisibility());
		assertEquals(R.drawable.ic_submit, shadowOf(((ImageView) submitRow.findViewById(R.id.icon)).getDrawable())
				.getCreatedFromResId());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.newicon).getVisibility());
		assertTrue(((LinearLayout) activity.findViewById(R.id.adholder)).getChildAt(0) instanceof AdView);
		assertEquals(SMSDownloadService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void searchFiltersTheCategories() throws Exception {
		SMSCategoryListActivity activity = Robolectric.buildActivity(SMSCategoryListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.smscategories);
		((EditText) activity.findViewById(R.id.search)).setText(" Good ");
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Good Morning", rowText(list, 0, R.id.categoryname));
	}
}
