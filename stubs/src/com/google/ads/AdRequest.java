// Stand-in for the AdMob SDK, which no registry serves.
package com.google.ads;

public class AdRequest {

	/** Why an ad failed to load; the stand-in never fails. */
	public enum ErrorCode {
	}
}
