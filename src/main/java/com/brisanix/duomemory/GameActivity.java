package com.brisanix.duomemory;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;

public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because requesting a window feature after content is
		// added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	// no title, save space for hole screen
				
		setContentView(new GameView(this));	// content of this view is what user will see on screen (with GameView class)
		
		// AdBuddiz
		AdBuddiz.setPublisherKey("YOUR_PUBLISHER_KEY");
		AdBuddiz.cacheAds(this);

	}
	
	@Override
	public void onBackPressed() {
		
		// Back from any other screen returns to intro1; only on intro1 does it show an ad and end
		// the process.
		if (GameView.anzeigeElement != "intro1") {
			GameView.warten = false;
			GameView.anzeigeElement = "intro1";
		} else {
			// AdBuddiz
			AdBuddiz.showAd(this);
			
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

}
