/*
 * Shows the SMS previews of one category in a list that a search field filters, with a banner ad
 * above it. The category name arrives in the launching intent. Tapping an item stores an intent
 * for SMSDisplayerActivity in pendingIntent. That intent either starts at once or waits until an
 * interstitial ad is shown and dismissed. Whether an interstitial is loaded and shown depends on
 * two static counters on SMSCategoryListActivity, adSkipCount and adDispayCount, which this class
 * increments and resets.
 */
package com.dravato.apps.sms.messages.collection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.util.List;

public class SMSListActivity extends Activity implements
		AdapterView.OnItemClickListener, TextWatcher,AdListener {
	/**
	 * Extra key for the category name; onCreate reads it through getExtras, so the launching
	 * intent must carry extras.
	 */
	public static final String KEY_CATEGORY_NAME = "categoryname";
	private String category = null;
	private ArrayAdapter<SMSPreview> adaptor;
	/**
	 * Interstitial loaded by createInterstitialAd; it is set to null after being shown so that a
	 * later createInterstitialAd call builds a fresh one.
	 */
	private InterstitialAd interstitial;
	/**
	 * Intent waiting to be started after an item click; it is kept here so onDismissScreen can
	 * start it after the interstitial closes, and launchPendingIntent clears it.
	 */
	private Intent pendingIntent;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smslist);

		// Create an ad.
		AdView adView = new AdView(this, AdSize.SMART_BANNER,
				"YOUR_BANNER_AD_UNIT_ID");

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.adholder);
		rootLayout.addView(adView);

		// Initiate a generic request to load it with an ad.
		AdRequest req = new AdRequest();
		adView.loadAd(req);

		// The same category string labels the screen, selects the list data and is passed on to
		// SMSDisplayerActivity on click.
		category = getIntent().getExtras().getString(KEY_CATEGORY_NAME);
		((TextView) findViewById(R.id.cattitle)).setText(category);
		ListView smsPreviewList = (ListView) findViewById(R.id.smsnames);
		// The first load uses an empty filter; afterTextChanged reloads the list with the search
		// text.
		adaptor = new SMSListAdaptor(this, R.layout.categoryitem, SMSHelper
				.getInstance(this).getSMSPreviewForCategory(category, ""));
		smsPreviewList.setAdapter(adaptor);
		// Fully transparent red (alpha 0)
		int[] colors = { 0x00FF0000, 0x00FF0000, 0x00FF0000 };

		// The divider uses fully transparent colours with a height of 2 px, so rows are separated
		// by an invisible gap.
		smsPreviewList.setDivider(new GradientDrawable(
				GradientDrawable.Orientation.RIGHT_LEFT, colors));
		smsPreviewList.setDividerHeight(2);
		smsPreviewList.setOnItemClickListener(this);
		smsPreviewList.requestFocusFromTouch();
		EditText searchField = (EditText) findViewById(R.id.search);
		searchField.addTextChangedListener(this);
	}

	/**
	 * Passes on the tapped preview's SMS index rather than its list position, because filtering
	 * changes positions. An interstitial is shown only when one is loaded and adSkipCount is above
	 * 5; otherwise the detail screen starts at once.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, SMSDisplayerActivity.class);
		intent.putExtra(SMSDisplayerActivity.KEY_CATEGORY_NAME, category);
		intent.putExtra(SMSDisplayerActivity.KEY_INDEX, adaptor.getItem(position).getSmsIndex());
		pendingIntent = intent;
		
		
		if (interstitial != null && interstitial.isReady()) {
			if (SMSCategoryListActivity.adSkipCount > 5) {
				displayInterstitial();
			}else{
				Log.d(this.getPackageName(), "S2 Interestiral Loaded But Skipping ");
				launchPendingIntent();
			}
		}else{
			Log.d(this.getPackageName(), "S2 Interestiral not Loaded or count is < 5 : actual count"+SMSCategoryListActivity.adSkipCount);
			launchPendingIntent();
		}
	}
	/**
	 * While adDispayCount is below 5, this counts the show, resets adSkipCount to 0 and shows the
	 * ad; the pending intent then waits for onDismissScreen. Once adDispayCount has reached 5, the
	 * intent is launched straight away instead.
	 */
	private void displayInterstitial(){
		if (SMSCategoryListActivity.adDispayCount < 5) {
			SMSCategoryListActivity.adDispayCount++;
			SMSCategoryListActivity.adSkipCount = 0;
			interstitial.show();
			interstitial = null;
		}else{
			Log.d(this.getPackageName(), "S2 Skipping As. Already shown 5 times");
			launchPendingIntent();
		}
	}

	/**
	 * On each edit, queries the helper again with the trimmed search text and replaces the
	 * adapter's contents, which refreshes the list.
	 */
	public void afterTextChanged(Editable s) {

		List<SMSPreview> smsPreviewList = SMSHelper.getInstance(this)
				.getSMSPreviewForCategory(category, s.toString().trim());
		adaptor.clear();
		for (SMSPreview sms : smsPreviewList) {
			adaptor.add(sms);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * After the interstitial closes, another one is requested (subject to the counter) and the
	 * stored detail intent is started.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
		createInterstitialAd();
		launchPendingIntent();
		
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
	
	/**
	 * Each resume counts one more skip and may start loading an interstitial, so an ad can be
	 * ready by the next click.
	 */
	@Override
	protected void onResume() {
		createInterstitialAd();
		super.onResume();
	}
	/**
	 * Increments adSkipCount and loads an interstitial only when the count exceeds 5 and none
	 * exists yet. For example, after a show resets the count to 0, the dismiss call raises it to
	 * 1, and five more resumes take it to 6, which triggers a load.
	 */
	private void createInterstitialAd(){
		SMSCategoryListActivity.adSkipCount++;
		if (SMSCategoryListActivity.adSkipCount > 5) {
			if(interstitial == null){
			interstitial = new InterstitialAd(this, "YOUR_INTERSTITIAL_AD_UNIT_ID");
			// Create ad request.
			AdRequest adRequest = new AdRequest();
			interstitial.setAdListener(this);
			interstitial.loadAd(adRequest);
			Log.d(this.getPackageName(), "S2 Requested loading interstitial "+SMSCategoryListActivity.adSkipCount);
			}else{
				Log.d(this.getPackageName(), "S2 Interstitial already created so not loading "+SMSCategoryListActivity.adSkipCount);

			}
		}else{
			Log.d(this.getPackageName(), "S2 Skipping of loading interstrial as coun is less "+SMSCategoryListActivity.adSkipCount);
		}

	}
	private void launchPendingIntent(){
		Intent intent = pendingIntent;
		// The field is cleared before starting, so a later dismiss or click cannot start the same
		// intent twice.
		pendingIntent = null;
		if(intent != null){
			startActivity(intent);
		}
	}

}
