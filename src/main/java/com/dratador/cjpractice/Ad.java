/*
 * Wraps one interstitial ad. The constructor builds a request carrying the given keywords, with
 * the emulator registered as a test device, and starts loading it at once.
 */
package com.dratador.cjpractice;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Ad {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private InterstitialAd interstitial;

    public Ad(Context c, String... keywords) {
        interstitial = new InterstitialAd(c);
        interstitial.setAdUnitId(AD_UNIT_ID);
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        for (String keyword : keywords) {
            builder = builder.addKeyword(keyword);
        }
        AdRequest adRequest = builder.build();
        interstitial.loadAd(adRequest);
    }

    public void show() {
        // Shows nothing if loading has not finished or has failed, so callers need no readiness
        // check.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
