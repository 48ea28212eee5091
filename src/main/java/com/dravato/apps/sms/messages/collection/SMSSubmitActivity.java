/*
 * Lets the user pick a category and type an SMS, then posts it to a server as a form on a
 * background thread; a banner ad sits on the screen. onClick checks the input and connectivity on
 * the UI thread, shows a progress dialog and hands the HTTP work to a new thread. That thread
 * reports back through the Handler created in onCreate, which runs the result code on the main
 * thread to close the dialog and show a toast.
 */
package com.dravato.apps.sms.messages.collection;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SMSSubmitActivity extends Activity implements
		View.OnClickListener {
	private Spinner catSpinner = null;
	private EditText smsTextEdit = null;
	/**
	 * Created in onCreate on the main thread, so runnables the worker posts to it run where UI
	 * calls are allowed.
	 */
	Handler handler=null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smsubmit);
		handler = new Handler();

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
		
		catSpinner = (Spinner) findViewById(R.id.catspinner);
		// The category choices come from the same helper that the list screens read.
		catSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				SMSHelper.getInstance(this).getSMSCategoryNames()));
		catSpinner.setPrompt("Select a Category");

		smsTextEdit = (EditText) findViewById(R.id.smsedit);
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}

	public void onClick(View v) {
		// Captured as final locals so the background thread reads fixed values instead of the
		// widgets, which may only be touched on the UI thread.
		final String category = (String) catSpinner.getSelectedItem();
		final String smsText = smsTextEdit.getText().toString();
		// Whitespace-only text counts as empty; nothing is sent and a toast asks for input.
		if(smsText == null || smsText.trim().length() == 0){
			Toast.makeText(SMSSubmitActivity.this,
					"Please input the SMS Text", Toast.LENGTH_LONG).show();
			return;
		}
		ConnectivityManager manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// A null active network means there is no connection at all, so the request is not
		// attempted.
		if(networkInfo == null || !networkInfo.isConnected()){
			Toast.makeText(SMSSubmitActivity.this, "No Network Connection", Toast.LENGTH_LONG).show();
			return;
		}
		// The modal progress dialog stays up until the posted runnable dismisses it, whether the
		// send succeeds or fails.
		final ProgressDialog progress = ProgressDialog.show(this,
				"Sending", "Please wait while the sms is being sent to the server...");
		Thread task = new Thread(new Runnable() {
			public void run() {
				boolean status = false;
				try {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(
							"http://sms-submit.example/smssubmit");
					// Add your data
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							1);
					// Three form fields are sent, the chosen category, the raw text and a fixed
					// author name, all URL-encoded by UrlEncodedFormEntity.
					nameValuePairs
							.add(new BasicNameValuePair("category", category));
					nameValuePairs.add(new BasicNameValuePair("sms", smsText));
					nameValuePairs.add(new BasicNameValuePair("author",
							"SMSUser"));
					httpPost
							.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// Success means the server answered 200 OK.
					HttpResponse response = httpClient.execute(httpPost);
					// Any status other than 200, such as 201 or 500, counts as failure.
					status = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
					httpClient.getConnectionManager().shutdown();
				} catch (UnsupportedEncodingException e) {
					status = false;
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					status = false;
					e.printStackTrace();
				} catch (IOException e) {
					status = false;
					e.printStackTrace();
				}finally{
					// Because this sits in finally, the dialog is dismissed and a toast shown even
					// when an exception escapes. Status is copied to a final local so the inner
					// runnable can capture it.
					final boolean finalStatus = status;
					handler.post(new Runnable() {
						
						public void run() {
							progress.dismiss();
							if(finalStatus){
								Toast.makeText(SMSSubmitActivity.this,
										"SMS Submitted Successfully !!", Toast.LENGTH_LONG).show();}
							else{
								Toast.makeText(SMSSubmitActivity.this,
										"SMS Submitted Failed !!\n Please check the internet connection..", Toast.LENGTH_LONG).show();}
							
						}
					});
					}

			}
		});
		task.start();
	}
}
