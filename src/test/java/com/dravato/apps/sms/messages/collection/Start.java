/*
 * Finds the app's launcher activity through the package manager instead of naming it, and builds
 * it with that launch intent. It then prints every category-list row, adding the count in brackets
 * only when the count view is visible, so the submit row prints a bare name. Unlike the other
 * tests it neither extends AppTestBase nor asserts anything.
 */
package com.dravato.apps.sms.messages.collection;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app under Robolectric as a launcher does and prints the rows of its category list. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.smscategories);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView count = (TextView) row.findViewById(R.id.categoryitemcount);
			System.out.println(((TextView) row.findViewById(R.id.categoryname)).getText()
					+ (count.getVisibility() == View.VISIBLE ? "  (" + count.getText() + ")" : ""));
		}
	}
}
