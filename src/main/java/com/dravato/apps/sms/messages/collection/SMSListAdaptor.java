/*
 * Renders each SMS preview as a row holding its text, plus a marker icon that appears only for
 * messages the helper reports as updated.
 */
package com.dravato.apps.sms.messages.collection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class SMSListAdaptor extends ArrayAdapter<SMSPreview> {

	SMSHelper helper = null;


	public SMSListAdaptor(Context context, int textViewResourceId,
			List<SMSPreview> objects) {
		super(context, textViewResourceId, objects);
		helper = SMSHelper.getInstance(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View childView;
		// A recycled row is reused when one is offered; only otherwise is a new row inflated.
		if (convertView != null) {
			childView = convertView;
		} else {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			childView = inflater.inflate(R.layout.smslistitem, null);
		}

		TextView text = (TextView) childView.findViewById(R.id.smstext);
		// The displayed text comes from SMSPreview.toString, and the same string is the key passed
		// to isUpdatedSMS.
		String val = getItem(position).toString();
		text.setText(val);
		
		boolean newSMS = helper.isUpdatedSMS(val);
		ImageView newIcon =(ImageView)childView.findViewById(R.id.newicon);
	
		// GONE is used rather than INVISIBLE, so rows without the marker reserve no space for it.
		if(newSMS){
			
			newIcon.setVisibility(View.VISIBLE);
		}else{
			newIcon.setVisibility(View.GONE);
		}
		return childView;
	}

}
