// Stand-in for the ad SDK's AdRequest: only what this app calls; no ads are served.
package com.google.ads;

public class AdRequest {
	/**
	 * This enum has no constants, unlike the SDK's, which names its error codes.
	 */
	public enum ErrorCode {
	}
}
