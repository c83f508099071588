package com.hn.union.hnu.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.hn.union.ad.sdk.platform.IHNCustomListener;
import com.hn.union.hnu.spg.intface.IHNELoginResultListener;
import com.hn.union.hnu.spg.intface.IHNEPayResultListener;
import com.hn.union.hnu.spg.intface.IHNQuerySubsResultListener;
import com.hn.union.hnu.spg.intface.IHNQuitResultListener;
import com.hn.union.hnu.spg.intface.IMissingRewardResultListener;
import com.hn.union.hnu.spg.model.PayInfo;
import com.hn.union.hnu.spg.model.PaymentResultInfo;
import com.hn.union.hnu.spg.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Stand-in for the ad, payment and sign-in SDK: no network and no accounts. Sign-in answers a
 * guest user, billing answers unpaid (no orders, no subscriptions), quit asks the player in a
 * two-button dialog; custom data, analytics and lifecycle calls are only logged.
 */
public class HNCUnionSDK {
    private static final String TAG = "HNCUnionSDK";
    private static boolean paid;

    /** Makes billing answer paid. Only a test's own call sets it; the game never does. */
    public static void setPaid(boolean paid) {
        HNCUnionSDK.paid = paid;
    }

    public static void onMainActivityCreate(Activity activity) {
        Log.i(TAG, "onMainActivityCreate " + activity.getClass().getName());
    }

    public static void requestCustomData(Activity activity, IHNCustomListener callback) {
        Log.i(TAG, "requestCustomData");
    }

    public static void login(Activity activity, IHNELoginResultListener listener) {
        Log.i(TAG, "login: guest");
        listener.onSuccess(new UserInfo("guest", "Guest"));
    }

    public static void pay(Activity activity, PayInfo payInfo, IHNEPayResultListener listener) {
        Log.i(TAG, "pay " + payInfo.getPayCode() + " order " + payInfo.getCpOrderId());
        if (paid) {
            listener.onSuccess(new PaymentResultInfo(payInfo.getCpOrderId(), payInfo.getPayCode()));
        } else {
            listener.onFailure("unpaid");
        }
    }

    public static void checkMissingOrders(Activity activity, IMissingRewardResultListener listener) {
        Log.i(TAG, "checkMissingOrders");
        listener.onFailure("no missing orders");
    }

    public static void querySubscriptionStatus(Activity activity, IHNQuerySubsResultListener listener) {
        Log.i(TAG, "querySubscriptionStatus");
        listener.onSuccess(new ArrayList<>());
    }

    public static void querySubscriptionRecords(Activity activity, IHNQuerySubsResultListener listener) {
        Log.i(TAG, "querySubscriptionRecords");
        listener.onSuccess(new ArrayList<>());
    }

    public static void quit(Activity activity, IHNQuitResultListener listener) {
        Log.i(TAG, "quit: dialog shown");
        new AlertDialog.Builder(activity)
                .setMessage("Quit the game?")
                .setPositiveButton("Quit", (dialog, which) -> listener.onQuit())
                .setNegativeButton("Cancel", (dialog, which) -> listener.onCancel())
                .show();
    }

    public static void jumpSpecialArea(Activity activity) {
        Log.i(TAG, "jumpSpecialArea");
    }

    public static void reportUserGameInfoData(Activity activity, Map<String, String> data) {
        Log.i(TAG, "reportUserGameInfoData " + data);
    }

    public static void onEvent(Activity activity, String id) {
        Log.i(TAG, "onEvent " + id);
    }

    public static void onEventObject(Activity activity, String id, Map<String, String> data) {
        Log.i(TAG, "onEventObject " + id + " " + data);
    }

    public static void onEventValue(Activity activity, String id, Map<String, String> data, int value) {
        Log.i(TAG, "onEventValue " + id + " " + data + " " + value);
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "onNewIntent");
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged");
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions));
    }
}
