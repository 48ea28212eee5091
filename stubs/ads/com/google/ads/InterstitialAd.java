// Stand-in for the ad SDK's interstitial: loading makes it ready at once, showing it presents
// nothing and is dismissed on the main thread, as when a user closes the ad; no ads are served.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private AdListener listener;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		ready = true;
		// The listener is called synchronously inside loadAd, whereas the SDK reports a received
		// ad later, once it has loaded.
		listener.onReceiveAd(this);
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		ready = false;
		listener.onPresentScreen(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onDismissScreen(InterstitialAd.this);
			}
		});
	}

	public void stopLoading() {
	}
}
