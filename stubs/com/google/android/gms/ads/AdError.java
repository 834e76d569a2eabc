// Stand-in for the ad service's error, which is not served here.
package com.google.android.gms.ads;

/**
 * Has no code, message or domain, unlike the library's AdError, which carries all three.
 */
public class AdError {
}
