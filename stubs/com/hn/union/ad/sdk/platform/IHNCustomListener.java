package com.hn.union.ad.sdk.platform;

/** Stand-in for the SDK's custom data listener. */
public interface IHNCustomListener {
    void onSuccess(String str);

    void onFail(String str);
}
