// Stand-in for the ad SDK's AdSize: only what this app calls; no ads are served.
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
