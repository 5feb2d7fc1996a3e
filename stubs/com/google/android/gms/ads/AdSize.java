// Stand-in for the ad library's AdSize, which no registry we reach serves. It holds no size.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
