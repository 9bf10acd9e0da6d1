/*
 * Stand-in for the ad service's SDK (an ad service is not rebuilt here): something that shows ads.
 */
package com.google.ads;

public interface Ad {
}
