package com.dravato.apps.sms.messages.collection;

public final class BuildConfig {
	public final static boolean DEBUG = true;

}
