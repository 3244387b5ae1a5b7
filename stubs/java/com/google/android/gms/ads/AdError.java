// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): an ad error. The
// stand-in ads never fail, so none is made.
package com.google.android.gms.ads;

public class AdError {
}
