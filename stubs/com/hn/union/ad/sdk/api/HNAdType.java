package com.hn.union.ad.sdk.api;

/** Stand-in for the ad SDK's ad types. */
public enum HNAdType {
    INTERSTITIAL, REWARDVIDEO, FULLVIDEO, FEED
}
