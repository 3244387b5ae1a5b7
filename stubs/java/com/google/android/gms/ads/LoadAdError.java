// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): a load error. The
// stand-in ads never fail to load, so none is made.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}
