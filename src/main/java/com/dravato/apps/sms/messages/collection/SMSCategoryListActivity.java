/*
 * Shows the SMS category list with a banner ad and a search box that filters it, and starts the
 * download service on each creation. Tapping the submit label opens the submit screen. Any other
 * category is kept in pendingIntent and is either started at once or started after an interstitial
 * ad closes, through onDismissScreen. Pressing back first passes through a rate dialog and then a
 * refer dialog, both backed by shared preferences, before the activity exits. The static counters
 * adSkipCount and adDispayCount decide when an interstitial may be shown.
 */
package com.dravato.apps.sms.messages.collection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class SMSCategoryListActivity extends Activity implements
		AdapterView.OnItemClickListener, TextWatcher, AdListener {
	private ArrayAdapter<String> adaptor;
	private static final String PREFS_NAME = "smslist";
	private static final String PREF_KEY = "shownever";
	private static final String PREF_KEY_REFER = "shownever_refer";
	/**
	 * Static, so it outlives the activity instance. It grows on every createInterstitialAd call
	 * and is reset only when an interstitial is shown.
	 */
	public static int adSkipCount = 0;
	/**
	 * Counts interstitials shown since the last onCreate, which resets it; displayInterstitial
	 * caps it at 5.
	 */
	public static int adDispayCount = 0;
	private InterstitialAd interstitial;
	/**
	 * The screen to open after the interstitial closes. launchPendingIntent consumes it and clears
	 * it.
	 */
	private Intent pendingIntent = null;
	/**
	 * Set when an ad is shown during exit, so that onDismissScreen neither reloads an ad nor
	 * launches pendingIntent.
	 */
	private boolean exitProcess = false;
	/**
	 * Held in memory only: after the user taps Sure, later back presses in this instance skip the
	 * refer dialog.
	 */
	private boolean recommended = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smscategorieslist);
		adDispayCount = 0;
		// Ad
		AdView adView = new AdView(this, AdSize.SMART_BANNER, "a1507ae35ecfcc8");
		LinearLayout rootLayout = (LinearLayout) this
				.findViewById(R.id.adholder);
		// Add the Ad to the view
		rootLayout.addView(adView);
		// Initiate a generic request to load it with an ad
		AdRequest req = new AdRequest();
		adView.loadAd(req);
		// Start the job for downloading of SMS...
		Intent serviceIntent = new Intent(this, SMSDownloadService.class);
		startService(serviceIntent);
		// Read before getInstance is called. loadDownloadedSMS runs here only when this returned
		// true.
		boolean alive = SMSHelper.isAlive();
		SMSHelper helper = SMSHelper.getInstance(this);
		if (alive) {
			// Hence refresh the category list...
			helper.loadDownloadedSMS();
		}
		ListView listView = (ListView) this.findViewById(R.id.smscategories);
		// The adapter's filter, driven by afterTextChanged, narrows this list. onItemClick's index
		// then refers to the filtered list.
		this.adaptor = new SMSCategoryListAdaptor(this, R.id.categoryname,
				SMSHelper.getInstance(this).getSMSCategoryNamesSpecial());
		listView.setAdapter(this.adaptor);
		// The three stops use the same colour, so the divider is a solid line, made 1 pixel high
		// below.
		listView.setDivider(new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0xFFD5D05A,
						0xFFD5D05A, 0xFFD5D05A }));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
		listView.requestFocusFromTouch();
		EditText editText = (EditText) this.findViewById(R.id.search);
		editText.addTextChangedListener(this);
	}

	/**
	 * The count grows even when no new ad is requested. A load happens only when interstitial is
	 * null: the first time, or after displayInterstitial cleared it.
	 */
	private void createInterstitialAd() {
		adSkipCount++;
		if (interstitial == null) {
			// Create the interstitial.
			interstitial = new InterstitialAd(this, "a1522aca97d3062");
			AdRequest adRequest = new AdRequest();
			interstitial.setAdListener(this);
			interstitial.loadAd(adRequest);
			Log.d(getPackageName(), "S1 Requested loading interstitial "
					+ adSkipCount);
		} else {
			Log.d(getPackageName(),
					"S1 Interstitial already created so not loading "
							+ adSkipCount);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume adds one to adSkipCount. For example, after six returns from the list screen
		// the count is 6, which passes the threshold in onItemClick.
		createInterstitialAd();
		// refresh the category list...
		SMSHelper.getInstance(this).loadDownloadedSMS();
	}

	/**
	 * Called when backpressed
	 */
	@Override
	public void onBackPressed() {
		// Back never exits directly; the rate and refer dialogs decide the route to
		// onBackPressedConfirm or onBackPressedFullyConfirm.
		showRateDialog();
	}

	/**
	 * Shows the interstitial if it is ready, then exits.
	 */
	public void onBackPressedConfirm() {
		// When an ad is ready, exitProcess is set before it is shown, so its dismissal callback
		// does nothing. The activity still exits right after.
		if (interstitial.isReady()) {
			exitProcess = true;
			interstitial.show();
		}
		onBackPressedFullyConfirm();
	}

	public void onBackPressedFullyConfirm() {
		// Calls Activity's own back handling and bypasses the dialog in the override above.
		super.onBackPressed();
	}

	/**
	 * Asks the user to rate the app, unless they chose not to be asked again.
	 */
	private void showRateDialog() {
		// Mode 0 is MODE_PRIVATE.
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		final SharedPreferences.Editor editor = settings.edit();
		// Once PREF_KEY is true, set by the checkbox or by Rate Now, the rate dialog is replaced
		// by the refer dialog.
		if (settings.getBoolean(PREF_KEY, false)) {
			showReferDialog();
		} else {
			final AlertDialog.Builder adb = new AlertDialog.Builder(this);
			LayoutInflater adbInflater = LayoutInflater.from(this);
			View checkboxLayout = adbInflater.inflate(R.layout.checkbox, null);
			final CheckBox dontShowAgain = (CheckBox) checkboxLayout
					.findViewById(R.id.skip);
			adb.setView(checkboxLayout);
			adb.setTitle("Rate us!");
			adb.setMessage(Html
					.fromHtml("If you like our app, Please support us by rating us 5*s."));
			adb.setNegativeButton("Rate Later",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Writes the checkbox state, so leaving it unchecked stores false and
							// the dialog comes back on the next back press.
							editor.putBoolean(PREF_KEY,
									dontShowAgain.isChecked());
							editor.commit();
							onBackPressedConfirm();
						}
					});
			adb.setPositiveButton("Rate Now",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Rate Now always suppresses future rate dialogs. It exits through
							// onBackPressedFullyConfirm, so no interstitial is offered.
							editor.putBoolean(PREF_KEY, true);
							editor.commit();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("https://play.google.com/store/apps/details?id=com.dravato.apps.sms.messages.collection")));
							onBackPressedFullyConfirm();
						}
					});
			adb.show();
		}
	}

	private void showReferDialog() {
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		final SharedPreferences.Editor editor = settings.edit();
		// Goes straight to the exit path if the user already shared in this instance or opted out
		// earlier.
		if (recommended || settings.getBoolean(PREF_KEY_REFER, false)) {
			onBackPressedConfirm();
		} else {
			final AlertDialog.Builder adb = new AlertDialog.Builder(this);
			LayoutInflater adbInflater = LayoutInflater.from(this);
			View checkboxLayout = adbInflater.inflate(R.layout.checkbox, null);
			final CheckBox dontShowAgain = (CheckBox) checkboxLayout
					.findViewById(R.id.skip);
			adb.setView(checkboxLayout);
			adb.setTitle("Recommend to Friends?");
			adb.setMessage(Html
					.fromHtml("Please support us by recommending this app to your friends..."));
			adb.setNegativeButton("Later",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							editor.putBoolean(PREF_KEY_REFER,
									dontShowAgain.isChecked());
							editor.commit();
							onBackPressedConfirm();
						}
					});
			adb.setPositiveButton("Sure",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the share chooser but does not exit. The next back press finds
							// recommended true and proceeds to exit.
							recommended = true;
							editor.putBoolean(PREF_KEY_REFER,
									dontShowAgain.isChecked());
							editor.commit();
							Intent shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							String shareMessage = "Hi Friend\n,I am using the "
									+ "\""
									+ SMSCategoryListActivity.this
											.getResources().getText(
													R.string.app_name)
									+ "\" Android app and its wonderful.\nI recommend that you also download and try the app from https://play.google.com/store/apps/details?id="
									+ getPackageName();
							shareIntent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									shareMessage);
							startActivity(Intent.createChooser(shareIntent,
									"Recommend Via..."));
						}
					});
			adb.show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id) {
		// The index is a position in the currently filtered list.
		String category = adaptor.getItem(index);
		// The same label that the adaptor checks to draw the submit row.
		if (SMSHelper.SUBMIT_NEW_SMS.equals(category)) {
			Intent intent = new Intent(this, SMSSubmitActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SMSListActivity.class);
			intent.putExtra(SMSListActivity.KEY_CATEGORY_NAME, category);
			// Kept until either launchPendingIntent runs now or onDismissScreen runs after the ad.
			pendingIntent = intent;
			// Start the interstitial add logic...
			// check if interstitial is ready
			if (interstitial != null && interstitial.isReady()) {
				// The ad appears only once adSkipCount exceeds 5, meaning six or more
				// createInterstitialAd calls since the last ad was shown.
				if (adSkipCount > 5) {
					// Show the interstitial page...
					displayInterstitial();
				} else {
					Log.d(getPackageName(),
							"S1 Interestiral Loaded But Skipping ");
					launchPendingIntent();
				}
			} else {
				Log.d(getPackageName(),
						"S1 Interestiral not Loaded or count is < 5 : actual count"
								+ adSkipCount);
				launchPendingIntent();
			}
		}
	}

	private void displayInterstitial() {
		// At most five interstitials per onCreate; after that, taps open the category directly.
		if (adDispayCount < 5) {
			adDispayCount++;
			// reset the skip count
			adSkipCount = 0;
			// Show the ad
			interstitial.show();
			// Cleared so that the next createInterstitialAd, called from onDismissScreen, requests
			// a fresh ad. That callback also launches pendingIntent.
			interstitial = null;
		} else {
			Log.d(getPackageName(),
					"S1 Skipping As. Already shown 5 times");
			launchPendingIntent();
		}

	}

	private void launchPendingIntent() {
		// The field is cleared before starting, so a second call does not open the same screen
		// twice.
		Intent toStart = pendingIntent;
		pendingIntent = null;
		if (toStart != null) {
			startActivity(toStart);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The search text is trimmed and passed to the ArrayAdapter filter, which updates the list
		// asynchronously.
		adaptor.getFilter().filter(editable.toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int start,
			int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charsequence, int start, int before,
			int count) {

	}

	@Override
	public void onDismissScreen(Ad ad) {
		// During exit the activity is already finishing, so no ad is reloaded and no screen is
		// opened.
		if (!exitProcess) {
			// Replenish the interstitial ad.
			createInterstitialAd();
			// Show the pending intent...
			launchPendingIntent();
		}
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {

	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {

	}

	@Override
	protected void onDestroy() {
		// Stops any ad request still loading when the activity is destroyed.
		if (interstitial != null) {
			interstitial.stopLoading();
		}
		super.onDestroy();
	}
}
