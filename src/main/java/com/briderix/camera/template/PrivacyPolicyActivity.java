/*
 * Shows the privacy policy with clickable links in its two text views, and sends the back key
 * through an interstitial ad. It constructs an ad manager and registers as the listener of the
 * current instance, so the close of any interstitial finishes this screen.
 */
package com.briderix.camera.template;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.briderix.camera.template.manager.WebelinxAdManager;

public class PrivacyPolicyActivity extends Activity implements WebelinxAdManager.AdManagerListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);

		new WebelinxAdManager(this, false);

		if (WebelinxAdManager.getInstance() != null)
		{
			WebelinxAdManager.getInstance().setAdManagerListener(this);
		}

		TextView txtPrivacyPolicyBody = findViewById(R.id.txtPrivacyPolicyBody);
		// LinkMovementMethod makes the links in both text views respond to taps.
		txtPrivacyPolicyBody.setMovementMethod(LinkMovementMethod.getInstance());
		TextView txtPrivacyPolicyLink = findViewById(R.id.txtPrivacyPolicyLink);
		txtPrivacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onBackPressed() {
		if(WebelinxAdManager.getInstance() != null)
		{
			// A false result from showAd means no interstitial appeared, so the screen closes
			// itself; otherwise onInterstitialClose finishes it.
			if(!WebelinxAdManager.getInstance().showAd(getString(R.string.Ad)))
				finish();
		}
		else
			finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

		WebelinxAdManager.inApp = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebelinxAdManager.inApp = true;
	}

	@Override
	public void onInterstitialLoaded(String ad) {

	}

	@Override
	public void onInterstitialClose(String ad) {
		// Finishes for any closed interstitial, whatever its name.
		finish();
	}

	@Override
	public void onInterstitialShow(String ad) {

	}

	@Override
	public void onNativeClicked() {

	}

	@Override
	public void onNativeLoaded(UnifiedNativeAd nativeAd) {

	}

	@Override
	public void onBannerLoaded() {

	}

	@Override
	public void onBannerFailedToLoad() {

	}

	@Override
	public void onBannerClicked() {

	}
}
