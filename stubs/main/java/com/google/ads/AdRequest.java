/*
 * Stand-in for the ad service's SDK (an ad service is not rebuilt here): a request for an ad.
 */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }
}
