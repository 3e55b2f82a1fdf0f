package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads listener: no ad ever closes, so it is never called. */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
