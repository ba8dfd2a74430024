// Stand-in for the AdMob SDK, which no registry serves.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
	}
}
