/*
 * Connects the game running in this activity to the HN union SDK for login, payment, event
 * reporting and four ad units: interstitial, reward video, full-screen video and feed. onCreate
 * stores the instance in a static field, starts the SDK, creates and preloads the ads and logs in.
 * The static helpers then reach the ads and the SDK through that field, so they must not run
 * before onCreate. Game requests arrive as string commands through onJniCall and are routed to the
 * show methods, with time-based throttles on videos and interstitials. Lifecycle callbacks go to
 * the SDK and to each created ad, and the back key starts the SDK quit flow, which ends the
 * process on confirmation.
 */
package ylwq;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.fake.boot.FakeActivity;
import com.hn.union.ad.sdk.api.HNAd;
import com.hn.union.ad.sdk.api.HNAdType;
import com.hn.union.ad.sdk.platform.HNAdError;
import com.hn.union.ad.sdk.platform.IHNAdListener;
import com.hn.union.ad.sdk.platform.IHNCustomListener;
import com.hn.union.hnu.pub.HNCUnionSDK;
import com.hn.union.hnu.spg.intface.IHNELoginResultListener;
import com.hn.union.hnu.spg.intface.IHNEPayResultListener;
import com.hn.union.hnu.spg.intface.IHNQuerySubsResultListener;
import com.hn.union.hnu.spg.intface.IHNQuitResultListener;
import com.hn.union.hnu.spg.intface.IMissingRewardResultListener;
import com.hn.union.hnu.spg.model.EPSubscriptionInfo;
import com.hn.union.hnu.spg.model.PayInfo;
import com.hn.union.hnu.spg.model.PaymentResultInfo;
import com.hn.union.hnu.spg.model.UserInfo;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Extends FakeActivity and overrides its onJniCall hook, which is where the game's commands come
 * in.
 */
public class GameMainActivity extends FakeActivity {
    private static final String TAG = "GameMainActivity";
    /**
     * Set in onCreate and read by the static ad, payment, login and reporting helpers. It is null
     * until the first onCreate, so those helpers throw a NullPointerException if they are called
     * earlier.
     */
    public static GameMainActivity mGameMainActivity;
    /**
     * Counts activities in the application that have started minus those that have stopped, on top
     * of an initial 1. activityLifecycleCallbacks changes it and isHotStart reads it.
     */
    private int mActivityStartNum = 1;

    /**
     * 激励视频广告
     */
    private HNAd rewardVideoAd;
    private HNAd fullVideoAd_1;

    /**
     * 插屏广告
     */
    private HNAd interstitial_1_Ad;
    /**
     * Read by the back-key reward listener when that ad fails to load or show. quitGame clears it
     * before it calls the SDK.
     */
    private boolean mQuitGame = false;

    /**
     * feed信息流广告
     */
    private HNAd feedAd_1;
    /**
     * Holds the feed visibility the game last asked for. The feed listener applies it again when
     * the ad becomes ready, and dismissing the ad sets it back to false.
     */
    private boolean mFeedIsShow_1;


    /**
     * Time in milliseconds of the last accepted full-video show request, where 0 means none yet.
     * It is static, so the throttle carries over to a new activity instance in the same process.
     */
    private static long mFullVideoTime_1 = 0L;
    /**
     * Same role as mFullVideoTime_1, but for reward video requests, with its own separate
     * timestamp.
     */
    private static long mRewardVideoTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before login runs a few lines below, because login reaches the activity
        // only through this static field.
        mGameMainActivity = this;
        //应用开启时，调用此接口
        HNCUnionSDK.onMainActivityCreate(this);
        //启动游戏时调用，进入主页面时调用
        requestCustomData(this, new IHNCustomListener() {
            @Override
            public void onSuccess(String str) {
                Log.i(TAG, "custom data str : " + str);
            }

            @Override
            public void onFail(String str) {
                Log.i(TAG, str);
            }
        });
        //广告初始化，请及时调用
        initAd();
        //登录，游戏启动时登录
        login();
        // Registered on the Application, so starts and stops of every activity in the app update
        // mActivityStartNum. onDestroy unregisters it.
        getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Thin static wrapper around the SDK call. On success the listener gets the custom data
     * string; on failure it gets a message string.
     */
    public static void requestCustomData(final Activity activity, final IHNCustomListener callback) {
        HNCUnionSDK.requestCustomData(activity, callback);
    }


    /**
     * 初始化广告，游戏开启时调用
     */
    public void initAd() {
        //interstitial_1
        if (null == interstitial_1_Ad) {

            // Each ad is created only while its field is null, so calling initAd again keeps the
            // existing ads. The interstitial is loaded at once so that the first show request can
            // find it ready.
            interstitial_1_Ad = new HNAd(this, new IHNAdListener() {

                @Override
                public void onAdShow() {
                    Log.i(TAG, "interstitial onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "interstitial onAdFailed: " + hnAdError.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "interstitial onAdReady");

                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "interstitial onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "interstitial onAdDismissed");
                    // Loads again after each dismissal, using the same string as showAd, so the
                    // next show request finds a ready ad.
                    if (interstitial_1_Ad != null) {
                        interstitial_1_Ad.loadAd("1000009902");
                    }
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "interstitial onAdReward");
                }
            }, HNAdType.INTERSTITIAL);
            interstitial_1_Ad.loadAd("1000009902");
        }

        if (null == rewardVideoAd) {
            // mRewardVideoAdListener is a field initializer, so it is already set when onCreate
            // runs. The first load waits 3000 ms on a Handler bound to the looper of the calling
            // thread.
            rewardVideoAd = new HNAd(this, mRewardVideoAdListener, HNAdType.REWARDVIDEO);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadRewardVideoAd();
                }
            }, 3000);
        }

        //fullVideo1
        if (null == fullVideoAd_1) {

            fullVideoAd_1 = new HNAd(this, new IHNAdListener() {

                @Override
                public void onAdShow() {
                    Log.i(TAG, "fullVideo1 onAdShow");
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "fullVideo1 onAdFailed: " + hnAdError.toString());
                }

                @Override
                public void onAdReady() {
                    Log.i(TAG, "fullVideo1 onAdReady");
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "fullVideo1 onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "fullVideo1 onAdDismissed");
                    // Follows the same reload-on-dismiss pattern as the interstitial.
                    if (fullVideoAd_1 != null) {
                        fullVideoAd_1.loadAd("1000009896");
                    }
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "rewardVideo1 onAdReward");
                }
            }, HNAdType.FULLVIDEO);
            fullVideoAd_1.loadAd("1000009896");
        }

        //feed
        if (null == feedAd_1) {
            // The feed ad is created here but not loaded. The first setFeedShow_1(true) or
            // loadFeedAd_1 call requests it.
            feedAd_1 = new HNAd(this, new IHNAdListener() {
                @Override
                public void onAdReady() {
                    Log.i(TAG, "feed1 onAdReady");
                    // Applies the stored wish. If the game asked to show the feed before it was
                    // ready, it becomes visible now; if the game hid it in the meantime, it stays
                    // hidden.
                    setFeedShow_1(mFeedIsShow_1);
                }

                @Override
                public void onAdClick() {
                    Log.i(TAG, "feed1 onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    Log.i(TAG, "feed1 onAdDismissed");
                    // Clearing the wish here stops a later ready event from showing the dismissed
                    // feed again.
                    mFeedIsShow_1 = false;
                }

                @Override
                public void onAdFailed(HNAdError hnAdError) {
                    Log.i(TAG, "feed1 onAdFailed: " + hnAdError.toString());
                }

                @Override
                public void onAdShow() {
                    Log.i(TAG, "feed1 onAdShow");
                }

                @Override
                public void onAdReward() {
                    Log.i(TAG, "feed1 onAdReward");
                }
            }, HNAdType.FEED);
        }
    }

    //加载feed1广告
    public static void loadFeedAd_1() {
        Log.i(TAG, "加载feed1广告---->");
        // Calls showAd rather than loadAd. Does nothing while initAd has not created the feed ad.
        if (mGameMainActivity.feedAd_1 != null) {
            mGameMainActivity.feedAd_1.showAd("1000009897");
        }
    }


    public static void setFeedShow_1(boolean canShow) {
        // The wish is recorded first, even when the ad does not exist yet, so the ready callback
        // can apply it later. Example: setFeedShow_1(true) while the ad is not ready goes to
        // loadFeedAd_1. When the ad later reports ready, its listener calls setFeedShow_1(true)
        // again, and if isReady now returns true the call takes the setVisibility(true) branch.
        mGameMainActivity.mFeedIsShow_1 = canShow;
        if (mGameMainActivity.feedAd_1 != null) {
            Log.i(TAG, "设置feed1广告Visibility：" + canShow);
            if (canShow) {
                if (mGameMainActivity.feedAd_1.isReady()) {
                    mGameMainActivity.feedAd_1.setVisibility(true);
                } else {
                    loadFeedAd_1();
                }
            } else {
                mGameMainActivity.feedAd_1.setVisibility(false);
            }
        }
    }

    /**
     * 加载全屏视频广告1
     */
    public static void loadFullVideoAd_1() {
        if (mGameMainActivity.fullVideoAd_1 != null) {
            Log.i(TAG, "加载全屏视频广告1---->");
            mGameMainActivity.fullVideoAd_1.loadAd("1000009896");
        }
    }

    /**
     * 展示全屏视频广告1
     */
    public static void showFullVideoAd_1() {
        long curTime = System.currentTimeMillis();
        // Example: the first call at t=10000 passes because the stored time is 0, and stores
        // 10000. A call at 12500 gives a difference of 2500, which is not above 3000, so it is
        // ignored. A call at 13001 passes.
        boolean canPlay = 0 == mFullVideoTime_1 || curTime - mFullVideoTime_1 > 3000;
        if (canPlay) {
            // The timestamp is stored before readiness is checked. A request that only starts a
            // load therefore still blocks further requests for the next 3000 ms.
            mFullVideoTime_1 = curTime;
            if (mGameMainActivity.fullVideoAd_1 != null) {
                if (mGameMainActivity.fullVideoAd_1.isReady()) {
                    Log.i(TAG, "展示全屏视频1广告...");
                    mGameMainActivity.fullVideoAd_1.showAd("1000009896");
                } else {
                    Log.i(TAG, "full video ad 1 is not ready");
                    // If the ad is not ready, this starts a load instead of showing. The game has
                    // to ask again to actually show the ad.
                    mGameMainActivity.fullVideoAd_1.loadAd("1000009896");
                }
            }
        }
    }

    /**
     * 预加载激励视频广告
     */
    public static void loadRewardVideoAd() {
        if (mGameMainActivity.rewardVideoAd != null) {
            Log.i(TAG, "加载激励视频广告---->");
            mGameMainActivity.rewardVideoAd.loadAd("1000009901");
        }
    }

    /**
     * 展示激励视频
     */
    public static void showRewardVideoAd() {
        long curTime = System.currentTimeMillis();
        // Same 3000 ms throttle as showFullVideoAd_1 but with its own timestamp, so a full-video
        // request never blocks a reward-video request.
        boolean canPlay = 0 == mRewardVideoTime || curTime - mRewardVideoTime > 3000;
        if (canPlay) {
            mRewardVideoTime = curTime;
            if (mGameMainActivity.rewardVideoAd != null) {
                if (mGameMainActivity.rewardVideoAd.isReady()) {
                    Log.i(TAG, "展示激励视频广告...");
                    mGameMainActivity.rewardVideoAd.showAd("1000009901");
                } else {
                    Log.i(TAG, "reward video ad is not ready");
                    mGameMainActivity.rewardVideoAd.loadAd("1000009901");
                }
            }
        }
    }

    /**
     * 展示插屏广告1
     */
    public static void showInterstitialAd_1() {
        // This method has no throttle of its own. onJniCall puts a 10-second lockout in front of
        // it.
        if (mGameMainActivity.interstitial_1_Ad != null) {
            if (mGameMainActivity.interstitial_1_Ad.isReady()) {
                Log.i(TAG, "展示插屏---->");
                mGameMainActivity.interstitial_1_Ad.showAd("1000009902");
            } else {
                Log.i(TAG, "加载插屏---->");
                mGameMainActivity.interstitial_1_Ad.loadAd("1000009902");
            }
        }
    }

    /**
     * 支付接口， 游戏内购买时调用
     */
    public static void pay() {
        // Builds the order from a time-based id and the fixed pay code. Success and failure are
        // only logged, and cancellation does nothing.
        PayInfo payInfo = new PayInfo();
        payInfo.setCpOrderId(getOrderIdByTime());
        payInfo.setPayCode("test1");

        HNCUnionSDK.pay(mGameMainActivity, payInfo, new IHNEPayResultListener() {
            @Override
            public void onSuccess(PaymentResultInfo payResultInfo) {
                Log.i(TAG, "pay onSuccess " + payResultInfo.toString());
            }

            @Override
            public void onFailure(String errMsg) {
                Log.i(TAG, "pay onFailure errMsg=" + errMsg);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public static String getOrderIdByTime() {
        // Returns a 17-character timestamp followed by five digits, 22 characters in all.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        // nextInt() % 100000 lies between -99999 and 99999, so flipping negative values gives 0 to
        // 99999. %05d then pads the number, so -4213 becomes 4213 and prints as 04213.
        int n = (new SecureRandom()).nextInt() % 100000;
        if (n < 0)
            n = -n;
        return String.format("%s%05d", df.format(new Date()), n);
    }

    /**
     * CP可以调用此接口检查掉单情况。
     */
    public static void checkMissingOrders() {
        HNCUnionSDK.checkMissingOrders(mGameMainActivity,
                new IMissingRewardResultListener() {
                    @Override
                    public void onSuccess(PaymentResultInfo order) {
                        Log.i(TAG, "checkMissingOrders onSuccess " + order.toString());
                        //CP发货
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        Log.i(TAG, "checkMissingOrders onFailure errMsg=" + errMsg);
                    }
                });
    }


    /**
     * 登录接口，成功回调时进行CP做账号绑定等工作
     */
    public static void login() {

        HNCUnionSDK.login(mGameMainActivity, new IHNELoginResultListener() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                Log.i(TAG, "login onSuccess ");
                // 成功后可以进行玩家登录信息验证
                if (userInfo != null) {
                    Log.i(TAG, userInfo.toString());
                    // Both stay as empty strings when the SDK reports an empty user id.
                    String ownerId = "";
                    String ownerName = "";
                    if (!TextUtils.isEmpty(userInfo.getUserId())) {
                        ownerId = userInfo.getUserId();
                    }
                    if (!TextUtils.isEmpty(userInfo.getUserId())) {
                        ownerName = userInfo.getUserName();
                    }
                    // CP进行账号绑定
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Log.i(TAG, "login onFailure errMsg=" + errMsg);
            }
        });
    }

    public static void jumpSpecialArea() {
        HNCUnionSDK.jumpSpecialArea(mGameMainActivity);
    }

    /**
     * 上报游戏角色信息,登录成功后调用
     * */
    public static void reportUserGameInfoData() {
        // Sends all eight keys, each with an empty value.
        Map<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("roleId", ""); //角色 ID
        dataMap.put("roleName", ""); //角色名称
        dataMap.put("roleLevel", ""); //角色等级
        dataMap.put("areaId", ""); //区服 ID（玩家为了玩这个角色所选择连接的服务器）
        dataMap.put("areaName", ""); //区服名称
        dataMap.put("chapter", ""); //当前章节（当前玩家可以游戏的最大章节，必传，无则"")
        dataMap.put("combatValue", ""); //战斗力
        dataMap.put("pointValue", "");//积分
        HNCUnionSDK.reportUserGameInfoData(mGameMainActivity, dataMap);
    }

    public static void onEvent(String svtId) {
        HNCUnionSDK.onEvent(mGameMainActivity, svtId);
    }

    public static void onEventObject(String svtId) {
        Map<String, String> map = new HashMap<>();
        // Every event sent this way carries the same one-entry map, with ss mapped to 1.
        map.put("ss", "1");
        HNCUnionSDK.onEventObject(mGameMainActivity, svtId, map);
    }

    public static void onEventValue(String svtId, int svtValue) {
        // Passes an empty attribute map together with the numeric value.
        HashMap<String, String> map = new HashMap<>();
        HNCUnionSDK.onEventValue(mGameMainActivity, svtId,map, svtValue);
    }

    public static void querySubscriptionStatus() {
        HNCUnionSDK.querySubscriptionStatus(mGameMainActivity,new IHNQuerySubsResultListener() {
            @Override
            public void onSuccess(List<EPSubscriptionInfo> list) {
                // 处理返回的list
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        EPSubscriptionInfo info = list.get(i);
                        info.getPayCode();
                        info.isSubsValid(); //true有效，false无效
                        info.getPurchaseTime(); //购买时间
                        info.getExpirationDate(); //过期时间
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.i(TAG, msg);
            }
        });
    }

    public static void querySubscriptionRecords() {
        HNCUnionSDK.querySubscriptionRecords(mGameMainActivity,new IHNQuerySubsResultListener() {
            @Override
            public void onSuccess(List<EPSubscriptionInfo> list) {
                // Same handling as querySubscriptionStatus, but validity is not read.
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        EPSubscriptionInfo info = list.get(i);
                        info.getPayCode();
                        info.getPurchaseTime(); //购买时间
                        info.getExpirationDate(); //过期时间
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.i(TAG, msg);
            }
        });
    }


    /**
     * 监听返回键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed, and it starts the quit flow. Its ACTION_UP
        // and every other key go to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                quitGame();
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onStart() {
        // Each lifecycle hook passes the event to the SDK first and then to every ad that has been
        // created. The null checks cover ads that initAd has not created.
        super.onStart();

        /* -----------@place: onStart-----------*/
        //应用开启时，调用此接口
        HNCUnionSDK.onStart(this);
        if (interstitial_1_Ad != null) {
            interstitial_1_Ad.onStart();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onStart();
        }
        if (fullVideoAd_1 != null) {
            fullVideoAd_1.onStart();
        }
        if (feedAd_1 != null) {
            feedAd_1.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        /* -----------@place: onRestart-----------*/
        HNCUnionSDK.onRestart(this);
        if (interstitial_1_Ad != null) {
            interstitial_1_Ad.onRestart();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onRestart();
        }
        if (fullVideoAd_1 != null) {
            fullVideoAd_1.onRestart();
        }
        if (feedAd_1 != null) {
            feedAd_1.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* -----------@place: onResume-----------*/
        //广告管理，请及时调用
        HNCUnionSDK.onResume(this);
        if (interstitial_1_Ad != null) {
            interstitial_1_Ad.onResume();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onResume();
        }
        if (fullVideoAd_1 != null) {
            fullVideoAd_1.onResume();
        }
        if (feedAd_1 != null) {
            feedAd_1.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        /* -----------@place: onPause-----------*/
        HNCUnionSDK.onPause(this);
        if (interstitial_1_Ad != null) {
            interstitial_1_Ad.onPause();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onPause();
        }
        if (fullVideoAd_1 != null) {
            fullVideoAd_1.onPause();
        }
        if (feedAd_1 != null) {
            feedAd_1.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        /* -----------@place: onStop-----------*/
        HNCUnionSDK.onStop(this);
        if (interstitial_1_Ad != null) {
            interstitial_1_Ad.onStop();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onStop();
        }
        if (fullVideoAd_1 != null) {
            fullVideoAd_1.onStop();
        }
        if (feedAd_1 != null) {
            feedAd_1.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        /* -----------@place: onDestroy-----------*/
        HNCUnionSDK.onDestroy(this);
        // Unlike the other hooks, the teardown here runs before super.onDestroy.
        if (interstitial_1_Ad != null) {
            interstitial_1_Ad.onDestroy();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onDestroy();
        }
        if (fullVideoAd_1 != null) {
            fullVideoAd_1.onDestroy();
        }
        if (feedAd_1 != null) {
            feedAd_1.onDestroy();
        }
        // The anonymous callbacks hold a reference to this activity. Unregistering them stops the
        // Application from keeping the destroyed instance and from counting its events.
        getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /* -----------@place: onNewIntent-----------*/
        HNCUnionSDK.onNewIntent(this, intent);
        if (interstitial_1_Ad != null) {
            interstitial_1_Ad.onNewIntent(intent);
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onNewIntent(intent);
        }
        if (fullVideoAd_1 != null) {
            fullVideoAd_1.onNewIntent(intent);
        }
        if (feedAd_1 != null) {
            feedAd_1.onNewIntent(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /* -----------@place: onSaveInstanceState-----------*/
        if (interstitial_1_Ad != null) {
            // Each ad writes into the same outState bundle. This hook does not call the SDK.
            interstitial_1_Ad.onSaveInstanceState(outState);
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onSaveInstanceState(outState);
        }
        if (fullVideoAd_1 != null) {
            fullVideoAd_1.onSaveInstanceState(outState);
        }
        if (feedAd_1 != null) {
            feedAd_1.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        /* -----------@place: onConfigurationChanged-----------*/
        HNCUnionSDK.onConfigurationChanged(this, newConfig);
        if (interstitial_1_Ad != null) {
            interstitial_1_Ad.onConfigurationChanged(newConfig);
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onConfigurationChanged(newConfig);
        }
        if (fullVideoAd_1 != null) {
            fullVideoAd_1.onConfigurationChanged(newConfig);
        }
        if (feedAd_1 != null) {
            feedAd_1.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Activity results and permission results go only to the SDK, not to the ads.
        super.onActivityResult(requestCode, resultCode, data);

        /* -----------@place: onActivityResult-----------*/
        HNCUnionSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /* -----------@place: onRequestPermissionsResult-----------*/
        HNCUnionSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 广告事件监听器
     */
    private IHNAdListener mRewardVideoAdListener = new IHNAdListener() {
        @Override
        public void onAdReady() {
            Log.i(TAG, "rewardVideo onAdReady");
        }

        @Override
        public void onAdClick() {
            Log.i(TAG, "rewardVideo onAdClick");
        }

        @Override
        public void onAdReward() {
            Log.i(TAG, "rewardVideo onAdReward");
            // Runs only on the reward event, not on dismissal, so closing the video early does not
            // report success through callVideoSuccess.
            callVideoSuccess();
        }

        @Override
        public void onAdFailed(HNAdError hnAdError) {
            Log.i(TAG, "rewardVideo onAdFailed: " + hnAdError.toString());
        }

        @Override
        public void onAdShow() {
            Log.i(TAG, "rewardVideo onAdShow");
        }

        @Override
        public void onAdDismissed() {
            Log.i(TAG, "rewardVideo onAdDismissed");
            if (rewardVideoAd != null) {
                // Loads the reward video again after each dismissal so the next showRewardVideoAd
                // call can find it ready.
                rewardVideoAd.loadAd("1000009901");
            }
        }
    };
    /**
     * A second reward listener tied to quitting. A failure quits only while mQuitGame is set,
     * while dismissal always calls quitGame. It has no reward action.
     */
    private IHNAdListener mRewardVideoBackAdListener = new IHNAdListener() {
        @Override
        public void onAdReady() {
            Log.i(TAG, "rewardVideo back onAdReady");
        }

        @Override
        public void onAdClick() {
            Log.i(TAG, "rewardVideo back onAdClick");
        }

        @Override
        public void onAdReward() {

        }

        @Override
        public void onAdFailed(HNAdError hnAdError) {
            Log.i(TAG, "rewardVideoBack onAdFailed: " + hnAdError.toString());
            if (mQuitGame) {
                quitGame();
            }
        }

        @Override
        public void onAdShow() {
            Log.i(TAG, "rewardVideo back onAdShow");
        }

        @Override
        public void onAdDismissed() {
            Log.i(TAG, "rewardVideo back onAdDismissed");
            quitGame();
        }
    };

    public static String getMetaDataFromApplication(Context context, String key, String defaultValue) {
        String value = "";
        // If the context is null or the key is empty, it returns the empty string without reading
        // anything, and defaultValue is ignored.
        if (context != null && !TextUtils.isEmpty(key)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    // If the application has no meta-data bundle, metaData is null and this line
                    // throws. The catch then leaves value as the empty string.
                    Object obj = appInfo.metaData.get(key);
                    // A missing key or an empty string returns defaultValue. Any other value is
                    // turned into text with String.valueOf, so an integer entry 5 returns "5".
                    if (obj != null && !(obj instanceof String && TextUtils.isEmpty((String) obj))) {
                        value = String.valueOf(obj);
                    } else {
                        value = defaultValue;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public void onJniCall(final String method, final String arg) throws IOException {
        Log.d(TAG, "onJniCall:" + method + " arg:" + arg);
        // Method names with no matching case are ignored. For openInterstitial, arg must be
        // non-null, because it is compared with equals.
        switch (method) {
            case "openRewardAd":
                showRewardVideoAd();
                break;
            case "openInterstitial":
                // Codes 1 and 2 ask for the full video, 3 to 6 for the interstitial, and 7 and 8
                // for the feed. Any other code does nothing.
                if (arg.equals("1") || arg.equals("2")) {
                    showFullVideoAd_1();
                }

                if (arg.equals("3") || arg.equals("4") || arg.equals("5") || arg.equals("6")) {
                    // The flag is cleared right after the show request, and a runnable sets it
                    // back 10000 ms later. So a request at 0 s passes, one at 6 s is ignored, and
                    // one at 11 s passes. The lockout applies even when the interstitial was not
                    // ready and only started loading.
                    if (mCanShowIntersAd) {
                        showInterstitialAd_1();
                        // 10 秒内不再展示插屏
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCanShowIntersAd = true;
                            }
                        }, 10000);
                        mCanShowIntersAd = false;
                    }
                }

                if (arg.equals("8") || arg.equals("7")) {
                    setFeedShow_1(true);
                }
                break;
            // showBanner and closeBanner are accepted and do nothing. showNative turns on the feed
            // the same way codes 7 and 8 do.
            case "showBanner":
                break;
            case "closeBanner":
                break;
            case "showNative":
                setFeedShow_1(true);
                break;
        }
    }

    public boolean isHotStart() {
        // True only when the counter is exactly 1, meaning started minus stopped activities has
        // come back to 0 on top of the initial offset.
        return 1 == mActivityStartNum;
    }

    public Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The counter is raised before the check, so isHotStart sees a count that includes
            // this start.
            mActivityStartNum++;
            if (isHotStart()) {
                customCondition();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Lowered once per stop. When it reaches 0, the inline note marks that point as moving
            // to the background.
            mActivityStartNum--;
            if (0 == mActivityStartNum) {
                // 切入后台
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    };

    private boolean customCondition() {
        return true;
    }

    private void quitGame() {
        // Cleared first so that a later failure of the back-key video does not call the quit flow
        // again.
        mQuitGame = false;
        Log.i(TAG, "调用退出接口---->");
        // The SDK decides the outcome. Only onQuit finishes the activity and ends the process;
        // onCancel leaves the game running.
        HNCUnionSDK.quit(GameMainActivity.this, new IHNQuitResultListener() {
            @Override
            public void onQuit() {
                GameMainActivity.this.finish();
                // finish alone would leave the process alive, so the process is killed right after
                // it.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Starts true so the first interstitial request is allowed. Only onJniCall and the delayed
     * runnable it posts change it.
     */
    private boolean mCanShowIntersAd = true;

    public int generateRandomInteger(int min, int max) {
        Random random = new Random();
        // Both bounds are included: min 3 and max 5 gives nextInt(3), which is 0 to 2, so the
        // result is 3 to 5. max - min + 1 must be positive, or nextInt throws
        // IllegalArgumentException.
        return random.nextInt(max - min + 1) + min;
    }


}
