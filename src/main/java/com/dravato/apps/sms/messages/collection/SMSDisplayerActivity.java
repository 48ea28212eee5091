/*
 * Shows the messages of one category as swipeable pages, one message per page, with a page
 * counter, a marker for newly downloaded messages, and previous, next, random and share controls.
 * onCreate reads the category name and start index from the launching intent's extras and loads
 * the list through SMSHelper into smsList. The inner pager adapter reads its count and page texts
 * straight from that field, and the pager then jumps to the start page. A banner ad is added to
 * the layout and an interstitial is preloaded. Sharing sets intentStarted, so the next onResume
 * shows the interstitial, subject to a display cap shared with SMSCategoryListActivity; as the
 * interstitial's listener, the activity loads a fresh ad after each dismissal.
 */
package com.dravato.apps.sms.messages.collection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

import java.util.List;
import java.util.Random;

public class SMSDisplayerActivity extends Activity implements AdListener
{
		/**
		 * Intent extra keys: KEY_INDEX holds the zero-based page to open at, and KEY_CATEGORY_NAME
		 * holds the category whose messages are shown.
		 */
		public static final String KEY_INDEX = "index";
		public static final String KEY_CATEGORY_NAME = "catname";
        
        /**
         * Adapter that shows one SMS of the category per page.
         */
        private SMSPagerAdapter smsAdapter;
        private ViewPager smsPager;
        private TextView page=null;
        private ImageView newIcon=null;
        /**
         * Messages of the current category, in display order; the adapter takes both its count and
         * each page's text directly from this field.
         */
        private List<String> smsList = null;
		private InterstitialAd interstitial;
		/**
		 * Set when the share chooser is launched and cleared only once an interstitial is actually
		 * shown, so an ad that has not loaded yet keeps the request pending for the following
		 * resume.
		 */
		private boolean intentStarted=false;

		
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.main);

				// The banner goes into the adholder container, and the interstitial is requested
				// right away so it has time to load before the first share.
				AdView adView = new AdView(this, AdSize.SMART_BANNER, "ADMOB_BANNER_ID");
 				LinearLayout rootLayout = (LinearLayout) findViewById(R.id.adholder);
				rootLayout.addView(adView);
				AdRequest req = new AdRequest();
				adView.loadAd(req); 
				createInterstitialAd();

                String category = getIntent().getExtras().getString(KEY_CATEGORY_NAME);
                TextView catText = (TextView) findViewById(R.id.cattitle);
                catText.setText(category);
                page = (TextView) findViewById(R.id.page);
                newIcon = (ImageView) findViewById(R.id.newicon);
                smsAdapter = new SMSPagerAdapter();
                smsPager = (ViewPager) findViewById(R.id.awesomepager);
                smsPager.setAdapter(smsAdapter);
                System.out.println("Category: " + category);
                final SMSHelper helper = SMSHelper.getInstance(this);
                smsList = helper.getSMSForCategory(category);
				// The counter starts on the first page; with 12 messages it reads 1/12.
				page.setText("1/"+smsAdapter.getCount());
                // Page 0 is set up by hand because onPageSelected fires only when the page
                // changes; if the start index is 0, no callback ever runs for it.
                boolean newSMS = helper.isUpdatedSMS(smsAdapter.getSMS(0));
        		if (newSMS)
        			newIcon.setVisibility(View.VISIBLE);
        		else
        			newIcon.setVisibility(View.GONE);
                // Registered before setCurrentItem below, so jumping to a non-zero start index
                // runs this listener and updates the counter and the marker.
                smsPager.setOnPageChangeListener(new OnPageChangeListener(){

					@Override
					public void onPageScrollStateChanged(int arg0)
					{
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2)
					{
					}

					@Override
					public void onPageSelected(int cur)
					{
						// cur is zero-based, so on the third of 12 pages cur is 2 and the text is
						// 3/12.
						page.setText((cur+1)+"/"+smsAdapter.getCount());
        				boolean newSMS = helper.isUpdatedSMS(smsAdapter.getSMS(cur));
        				if (newSMS)
        					newIcon.setVisibility(View.VISIBLE);
        				else
        					newIcon.setVisibility(View.GONE);
					}
                	
                });
                final Random rand = new Random();
                // The start index comes from the intent; scrolling to it fires onPageSelected
                // whenever it differs from the current page 0.
                int target = getIntent().getExtras().getInt(KEY_INDEX);
                smsPager.setCurrentItem(target, true);
                ImageView shareIcon  = (ImageView) findViewById(R.id.shareicon);
                shareIcon.setOnClickListener(new View.OnClickListener()
                {
					@Override
					public void onClick(View arg0)
					{
						String sms = smsAdapter.getSMS(smsPager.getCurrentItem());
						shareSmsVia("SMS", sms);
					}
                	
                });
                
                ImageView prevIcon  = (ImageView) findViewById(R.id.previcon);
                prevIcon.setOnClickListener(new View.OnClickListener()
                {
					@Override
					public void onClick(View arg0)
					{
						// Bounds checks keep the pager within 0 to count-1; on the first page the
						// previous button does nothing.
						if (smsPager.getCurrentItem()>0)
						{
							smsPager.setCurrentItem(smsPager.getCurrentItem()-1,true);
						}
					}
                	
                });
                ImageView nextIcon  = (ImageView) findViewById(R.id.nexticon);
                nextIcon.setOnClickListener(new View.OnClickListener()
                {
					@Override
					public void onClick(View arg0)
					{
						// With 12 messages the last index is 11, so next is ignored there.
						if (smsPager.getCurrentItem()<smsAdapter.getCount()-1)
						{
							smsPager.setCurrentItem(smsPager.getCurrentItem()+1,true);
						}
					}
                	
                });
                ImageView randIcon  = (ImageView) findViewById(R.id.randicon);
                randIcon.setOnClickListener(new View.OnClickListener()
                {
					@Override
					public void onClick(View arg0)
					{
						// nextInt returns a value from 0 to count-1 inclusive and may pick the
						// page already shown, in which case the pager does not move.
						int target = rand.nextInt(smsAdapter.getCount());
						smsPager.setCurrentItem(target,true);
					}
                	
                });

        }
        /**
         * Offers the message text to any app that handles a plain-text ACTION_SEND, through a
         * system chooser.
         */
        private void shareSmsVia(String provider, String message)
        {
            // Create the new Intent using the 'Send' action.
            Intent share = new Intent(android.content.Intent.ACTION_SEND);

            // Set the MIME type
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, message);
            // Flagged before the chooser starts, so that onResume, which runs when the user comes
            // back, knows a share took place.
            intentStarted=true;
            startActivity(Intent.createChooser(share, "Send Message Via... "));
        }

    	@Override
    	protected void onResume()
    	{
    		super.onResume();
    		// Only a return from sharing leads to an interstitial; ordinary resumes show nothing.
    		if (intentStarted)
    		{
    			if (interstitial.isReady())
    			{
    				intentStarted=false;
    				displayInterstitial();
    			}
    			else
    			{
    				Log.e(getPackageName(), "S3 Interestiral Ad Not Loaded, So continuing");
    			}
    		}
    	}

    	private void displayInterstitial() {
    		// Show the interstitial at most 5 times, counted across activities.
    		if (SMSCategoryListActivity.adDispayCount < 5 )
    		{
            	// The counter is a static field of SMSCategoryListActivity, so shows from both
            	// activities count toward the same limit of 5; it is raised before show, and any
            	// request after the fifth is only logged.
            	SMSCategoryListActivity.adDispayCount +=1;
                interstitial.show();
    		}
    		else
    		{
    			Log.d(getPackageName(), "S3 Skipping As. Already shown 5 times");
    		}
        }

		/* 
		 * Callback invoked when an interstitial ad is dismissed
		 */
		@Override
		public void onDismissScreen(Ad arg0) {
		    // Begin loading the next interstitial.
		    createInterstitialAd();
		}

		@Override
		public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
		}

		@Override
		public void onLeaveApplication(Ad arg0) {
		}

		@Override
		public void onPresentScreen(Ad arg0) {
		}

		@Override
		public void onReceiveAd(Ad arg0) {
		}
		
		/**
		 * Replaces the interstitial field with a new ad and starts loading it; isReady, which
		 * onResume checks, stays false until the load completes. Registering this activity as
		 * listener lets onDismissScreen chain the next load.
		 */
		private void createInterstitialAd() {
		    // Create an ad.
		    interstitial = new InterstitialAd(this, "ADMOB_INTERSTITIAL_ID");

		    // Create ad request.
		    AdRequest adRequest = new AdRequest();
		    
		    // Begin loading your interstitial.
		    interstitial.setAdListener(this);
		    interstitial.loadAd(adRequest);
		}
        
        /**
         * Each page is an inflated factlayout whose quotetext shows one message; the layout object
         * itself serves as the page key, so isViewFromObject compares by identity.
         */
        private class SMSPagerAdapter extends PagerAdapter
        {
                @Override
                public boolean isViewFromObject(View view, Object obj)
                {
                        return view == obj;
                }
                
				@Override
				public int getCount()
				{
					return smsList.size();
				}

				/**
				 * Pages that leave the pager's kept range are removed here; the cast holds because
				 * instantiateItem always returns a LinearLayout.
				 */
				@Override
				public void destroyItem(View view, int position, Object obj)
				{
					((ViewPager) view).removeView((LinearLayout) obj);

				}

				
				@Override
				public Object instantiateItem(View container, int position)
				{
					String sms = getSMS(position);
					LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(SMSDisplayerActivity.this).inflate(R.layout.factlayout,null);
					TextView smsText = (TextView) linearLayout.findViewById(R.id.quotetext);
					smsText.setText(sms);
					((ViewPager) container).addView(linearLayout, 0);
					return linearLayout;
				}

				private String getSMS(int pos) {
					return smsList.get(pos);
				}

				@Override
				public void finishUpdate(View arg0)
				{
				}


				@Override
				public void restoreState(Parcelable arg0, ClassLoader arg1)
				{
				}

				/**
				 * Returning null means the adapter keeps no state of its own; the list is rebuilt
				 * in onCreate.
				 */
				@Override
				public Parcelable saveState()
				{
					return null;
				}

				@Override
				public void startUpdate(View arg0)
				{
				}
        }

}
