/*
 * Stand-in for the AdBuddiz ad SDK, which no registry serves. It only lets the game's code run:
 * it caches and shows no ad.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public final class AdBuddiz {

	public static void setPublisherKey(String key) {
	}

	public static void cacheAds(Activity activity) {
	}

	public static void showAd(Activity activity) {
	}
}
