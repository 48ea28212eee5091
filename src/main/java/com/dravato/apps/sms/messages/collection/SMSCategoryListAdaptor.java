package com.dravato.apps.sms.messages.collection;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Category list adapter. The "Submit New SMS" entry gets the submit icon and no count. Other rows
 * show their SMS count and a marker when updated.
 */
public class SMSCategoryListAdaptor extends ArrayAdapter<String> {
	SMSHelper helper = null;

	public SMSCategoryListAdaptor(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		helper = SMSHelper.getInstance(context);
	}

	/**
	 * Decorates the individual views in the list.
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the XML
		View view = LayoutInflater.from(this.getContext()).inflate(R.layout.smscategoryitem, null);
		// Set the colour for background...
		if (position%2 == 0) {
			// Even rows get a translucent white background. Odd rows keep the layout's background.
			view.setBackgroundColor(Color.parseColor("#88FFFFFF"));
		}
		// Display the category name
		TextView catName = (TextView) view.findViewById(R.id.categoryname);
		String val = this.getItem(position);
		catName.setText(val);
		TextView itemCount = (TextView) view.findViewById(R.id.categoryitemcount);
		// The same label that SMSCategoryListActivity.onItemClick checks.
		if (SMSHelper.SUBMIT_NEW_SMS.equals(val)) {
			// Set the submit icon
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			imageView.setImageResource(R.drawable.ic_submit);
			// Do not display the count of SMS for this view.
			itemCount.setVisibility(View.GONE);
		} else {
			// Set the count of SMS.
			itemCount.setText(helper.getSMSCountForCategory(val));
		}
		// check if Category is an updated category
		boolean updatedCategory = helper.isUpdatedCategory(val);
		// Set in both branches, so the icon shows only for categories the helper reports as
		// updated.
		ImageView updatedIcon = (ImageView) view.findViewById(R.id.newicon);
		if (updatedCategory) {
			updatedIcon.setVisibility(View.VISIBLE);
		} else {
			updatedIcon.setVisibility(View.GONE);
		}
		return view;
	}
}
