/*
 * Stand-in for Google Mobile Ads' AdListener: the callbacks an AdView stand-in makes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
