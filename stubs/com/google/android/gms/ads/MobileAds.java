/*
 * Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK / AdMob, which no
 * registry here serves). It starts nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
