// Stand-in for Google Mobile Ads' AdSize: the three banner sizes, height in dp.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(50);
    public static final AdSize LARGE_BANNER = new AdSize(100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(250);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
