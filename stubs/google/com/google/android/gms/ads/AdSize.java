// Stand-in for the mobile ads SDK (an ad network's service, not rebuilt here).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
