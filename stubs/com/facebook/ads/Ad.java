// Stand-in for com.facebook.ads.Ad of the Facebook Audience Network SDK, which cannot be had here.
package com.facebook.ads;

/**
 * An ad object, handed back to the listener callbacks.
 */
public interface Ad {
}
