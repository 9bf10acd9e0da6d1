/*
 * Stand-in for the ad service's SDK (an ad service is not rebuilt here): a banner size.
 */
package com.google.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
