package com.hn.union.ad.sdk.platform;

/** Stand-in for the ad SDK's error. */
public class HNAdError {
    private final int code;
    private final String message;

    public HNAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "HNAdError{code=" + code + ", message=" + message + "}";
    }
}
