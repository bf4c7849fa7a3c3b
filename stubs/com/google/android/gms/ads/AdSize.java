// Stand-in for Google Mobile Ads' AdSize (the ad service is not rebuilt here): a banner as wide as its parent.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Always 50 dp here, whereas the library's smart banner height depends on screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
