// Stand-in for the ad service's load error, which is not served here.
package com.google.android.gms.ads;

/**
 * Has no response info, unlike the library's LoadAdError, which offers getResponseInfo.
 */
public class LoadAdError extends AdError {
}
