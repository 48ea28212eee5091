/*
 * Base for the app's Robolectric tests. Before every test it clears the SMSHelper field
 * SINGLE_INSTANCE and the two ad counters on SMSCategoryListActivity, so no result depends on
 * which test ran first. Its static helpers let subclasses poll for work that finishes off the main
 * thread and read one row's text.
 */
package com.dravato.apps.sms.messages.collection;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Resets the app's static state, which lives on from one test to the next in a Robolectric run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	@Before
	public void resetStatics() throws Exception {
		Field helper = SMSHelper.class.getDeclaredField("SINGLE_INSTANCE");
		helper.setAccessible(true);
		// A static field takes null as its target; setAccessible lets the write through whatever
		// access the field declares.
		helper.set(null, null);
		SMSCategoryListActivity.adSkipCount = 0;
		SMSCategoryListActivity.adDispayCount = 0;
	}

	/** Runs the main looper until the condition holds, for work that other threads hand back to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up silently after about 100 × 50 ms, roughly five seconds, so callers must still
		// assert the outcome themselves.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The text that the list's row at position shows in the view with id. */
	static String rowText(ListView list, int position, int id) {
		// Passing null as the recycled view makes the adapter build a fresh row each call.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
