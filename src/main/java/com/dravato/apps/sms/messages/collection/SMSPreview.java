/*
 * Holds one SMS for list display: the index passed on to the display screen, its text and a latest
 * flag. toString returns the text, so adapters display it directly.
 */
package com.dravato.apps.sms.messages.collection;

public class SMSPreview {
	private int smsIndex = 0;
	private String smsText = null;
	private boolean isLatestSMS = false;
	
	public int getSmsIndex() {
		return smsIndex;
	}

	public void setSmsIndex(int smsIndex) {
		this.smsIndex = smsIndex;
	}

	public String getSmsText() {
		return smsText;
	}

	public void setSmsText(String smsText) {
		this.smsText = smsText;
	}

	@Override
	public String toString() {
		return smsText;
	}
	public void setLatestSMS(boolean isLatestSMS){
		this.isLatestSMS = isLatestSMS;
	}
	public boolean isLatestSMS(){
		return isLatestSMS;
	}
}
