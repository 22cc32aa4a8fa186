/*
 * Stand-in for Google Mobile Ads' AdListener: an AdView stand-in loads no ad, so it makes no call.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
}
