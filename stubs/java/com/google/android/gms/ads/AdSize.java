// Stand-in for the AdMob ad size, which can't be had. Written from the app's callers: the named
// sizes they use and new AdSize(width, height), where FULL_WIDTH stands for "as wide as the parent".
package com.google.android.gms.ads;

public class AdSize {

    public static final int FULL_WIDTH = -1;

    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
