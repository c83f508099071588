package com.hn.union.ad.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;

/**
 * Stand-in for the ad SDK's ad: no network and no ad views. A load makes the ad ready at once, a
 * show plays out the listener calls that a real ad gives, and every call is logged.
 */
public class HNAd {
    private static final String TAG = "HNAd";
    private final IHNAdListener listener;
    private final HNAdType type;
    private boolean ready;
    private boolean visible;

    public HNAd(Activity activity, IHNAdListener listener, HNAdType type) {
        this.listener = listener;
        this.type = type;
        Log.i(TAG, type + " created");
    }

    public void loadAd(String id) {
        Log.i(TAG, type + " loadAd " + id);
        if (TextUtils.isEmpty(id)) {
            listener.onAdFailed(new HNAdError(-1, "empty ad id"));
            return;
        }
        ready = true;
        listener.onAdReady();
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(String id) {
        Log.i(TAG, type + " showAd " + id);
        if (type == HNAdType.FEED) {
            // a feed that is not ready is loaded first, then shown
            if (!ready) {
                loadAd(id);
            }
            if (ready) {
                setVisibility(true);
            }
            return;
        }
        if (!ready) {
            listener.onAdFailed(new HNAdError(-2, "ad not ready"));
            return;
        }
        ready = false;
        listener.onAdShow();
        if (type == HNAdType.REWARDVIDEO) {
            listener.onAdReward();
        }
        listener.onAdDismissed();
    }

    public void setVisibility(boolean show) {
        Log.i(TAG, type + " setVisibility " + show);
        if (show == visible) {
            return;
        }
        visible = show;
        if (show) {
            listener.onAdShow();
        } else {
            listener.onAdDismissed();
        }
    }

    public void onStart() {
        Log.i(TAG, type + " onStart");
    }

    public void onRestart() {
        Log.i(TAG, type + " onRestart");
    }

    public void onResume() {
        Log.i(TAG, type + " onResume");
    }

    public void onPause() {
        Log.i(TAG, type + " onPause");
    }

    public void onStop() {
        Log.i(TAG, type + " onStop");
    }

    public void onDestroy() {
        Log.i(TAG, type + " onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, type + " onNewIntent");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, type + " onSaveInstanceState");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, type + " onConfigurationChanged");
    }
}
