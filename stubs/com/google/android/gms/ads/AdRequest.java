package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (Google Mobile Ads, which no registry here serves): it
 * carries nothing, since the stand-in AdView fetches no ads.
 */
public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
