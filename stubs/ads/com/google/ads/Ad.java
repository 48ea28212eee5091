// Stand-in for the ad SDK's Ad type: only what this app calls; no ads are served.
package com.google.ads;

public interface Ad {
}
