/*
 * Adds a banner ad to the shared settings screen and ties its pause, resume and destroy to the
 * activity lifecycle.
 */
package fi.pridavia.appconfig.free;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AppSettingsActivity extends fi.pridavia.appconfig.ui.AppSettingsActivity {
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Looked up after super.onCreate(), which must have set a layout containing ad_view.
		this.adView = (AdView)findViewById(R.id.ad_view);
        
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
	}

	@Override
	protected void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		adView.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}
}
