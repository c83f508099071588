/*
 * Runs GameMainActivity under Robolectric and checks it only through the log lines that the SDK
 * stubs and the engine stub write, counted by exact message with ShadowLog. Each test gets a new
 * activity from setup(), after its two static throttle times are reset by reflection. Time-based
 * rules are driven two ways: by advancing the main looper's clock with idle, or by writing a
 * throttle's stored time back into the past. The paid flag of the billing stub is static, so it is
 * cleared after each test.
 */
package ylwq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.hn.union.hnu.pub.HNCUnionSDK;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameMainActivityTest {
    /**
     * Kept alongside the activity so that tests can drive later lifecycle steps (pause, stop,
     * restart, destroy, configuration change) on the same instance.
     */
    private ActivityController<GameMainActivity> controller;
    private GameMainActivity game;
    /**
     * Uptime read just before setup, so the first test can idle to exactly 2999 and 3000 ms after
     * the delayed reward-video load was posted.
     */
    private long startUptime;

    @Before
    public void start() throws Exception {
        // the throttles keep their times in static fields, which outlive a test
        setThrottleTime("mRewardVideoTime", 0L);
        setThrottleTime("mFullVideoTime_1", 0L);
        startUptime = SystemClock.uptimeMillis();
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // startup log lines already exist when each test body begins.
        controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        game = controller.get();
    }

    @After
    public void stop() {
        // The stub's paid flag is static, so a test that sets it would otherwise make every later
        // pay call succeed.
        HNCUnionSDK.setPaid(false);
    }

    /**
     * Writes a private static long of GameMainActivity. Passing null as the target is how
     * Field.setLong addresses a static field, and a misspelled name throws NoSuchFieldException
     * and fails the test.
     */
    private static void setThrottleTime(String name, long time) throws Exception {
        Field field = GameMainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setLong(null, time);
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks that fall due, so delayed
     * posts fire only when a test idles past them; idle(0) runs just what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Matches the whole message across all tags, so expected strings must be exact, including
     * trailing spaces such as the one in "login onSuccess ".
     */
    private static int count(String message) {
        return (int) ShadowLog.getLogs().stream().filter(item -> item.msg.equals(message)).count();
    }

    @Test
    public void startCreatesAdsSignsInAndLoadsTheRewardVideoLater() {
        // Setup alone must make each startup call exactly once. The feed is only constructed here,
        // and its load comes with the first request to show it.
        assertEquals(1, count("onMainActivityCreate ylwq.GameMainActivity"));
        assertEquals(1, count("requestCustomData"));
        assertEquals(1, count("INTERSTITIAL loadAd 1000009902"));
        assertEquals(1, count("FULLVIDEO loadAd 1000009896"));
        assertEquals(1, count("FEED created"));
        assertEquals(1, count("login onSuccess "));
        // the reward video's load is posted in onCreate, which ran at startUptime
        idle(startUptime + 2999 - SystemClock.uptimeMillis());
        // The idle above subtracts the clock's current reading, so it lands on startUptime + 2999
        // however far setup moved the clock: if setup had used 10 ms, it idles 2989.
        assertEquals(0, count("REWARDVIDEO loadAd 1000009901"));
        idle(1);
        assertEquals(1, count("REWARDVIDEO loadAd 1000009901"));
        // the start counted by the callbacks registered in onCreate
        assertFalse(game.isHotStart());
    }

    @Test
    public void rewardVideoReachesTheEngineOncePerThrottle() throws Exception {
        // Lets the delayed load make the reward video ready; without it the call takes the
        // not-ready path tested in the next test.
        idle(3000);
        game.onJniCall("openRewardAd", "");
        assertEquals(1, count("engine: callVideoSuccess"));
        // Called again at once, so the count must stay at 1.
        game.onJniCall("openRewardAd", "");
        assertEquals(1, count("engine: callVideoSuccess"));
        // Three milliseconds more than the 3000 ms window. The 0 written in start() let the first
        // call through, and a stored time this old must let the next one through too.
        setThrottleTime("mRewardVideoTime", System.currentTimeMillis() - 3001);
        game.onJniCall("openRewardAd", "");
        assertEquals(2, count("engine: callVideoSuccess"));
    }

    /**
     * Without idling, the delayed load from onCreate is still pending, so the ad is not ready. The
     * single load counted is the one this call makes instead of showing.
     */
    @Test
    public void rewardVideoNotReadyIsLoadedInstead() throws Exception {
        game.onJniCall("openRewardAd", "");
        assertEquals(1, count("reward video ad is not ready"));
        assertEquals(1, count("REWARDVIDEO loadAd 1000009901"));
        assertEquals(0, count("engine: callVideoSuccess"));
    }

    @Test
    public void fullVideoHasItsOwnThrottle() throws Exception {
        idle(3000);
        // Starts the reward video's throttle first, so the full video showing right after proves
        // that it does not share that throttle.
        game.onJniCall("openRewardAd", "");
        game.onJniCall("openInterstitial", "1");
        assertEquals(1, count("fullVideo1 onAdShow"));
        // Arguments 1 and 2 both reach the same full video and the same throttle: 2 is refused at
        // once and allowed only after mFullVideoTime_1 is moved back.
        game.onJniCall("openInterstitial", "2");
        assertEquals(1, count("fullVideo1 onAdShow"));
        setThrottleTime("mFullVideoTime_1", System.currentTimeMillis() - 3001);
        game.onJniCall("openInterstitial", "2");
        assertEquals(2, count("fullVideo1 onAdShow"));
        // Full-video shows must not reward the player, so the only callVideoSuccess is the reward
        // video's.
        assertEquals(1, count("engine: callVideoSuccess"));
    }

    /**
     * Arguments 3 to 6 all mean the interstitial. Its window is measured on a clock that idle
     * advances: shown at 0 ms, refused at 0 and 9999 ms, shown again at 10000 ms.
     */
    @Test
    public void interstitialAtMostOncePerTenSeconds() throws Exception {
        game.onJniCall("openInterstitial", "3");
        assertEquals(1, count("interstitial onAdShow"));
        game.onJniCall("openInterstitial", "4");
        idle(9999);
        game.onJniCall("openInterstitial", "5");
        assertEquals(1, count("interstitial onAdShow"));
        idle(1);
        game.onJniCall("openInterstitial", "6");
        assertEquals(2, count("interstitial onAdShow"));
    }

    @Test
    public void feedRequestIsKeptUntilReadyAndCanBeHidden() throws Exception {
        // The first feed request must load the feed once and show it.
        game.onJniCall("openInterstitial", "7");
        assertEquals(1, count("FEED loadAd 1000009897"));
        assertEquals(1, count("feed1 onAdShow"));
        // Hiding through the static setter must dismiss the feed exactly once.
        GameMainActivity.setFeedShow_1(false);
        assertEquals(1, count("feed1 onAdDismissed"));
        game.onJniCall("showNative", "");
        game.onJniCall("openInterstitial", "8");
        // After showNative and argument 8, the feed must have shown a second time with still only
        // one load, so the loaded feed is reused.
        assertEquals(2, count("feed1 onAdShow"));
        assertEquals(1, count("FEED loadAd 1000009897"));
    }

    @Test
    public void otherArgsAndMethodsDoNothing() throws Exception {
        idle(3000);
        // Taken after the idle, so the delayed reward load's line is already in the count and only
        // the calls below can add to it.
        int logged = ShadowLog.getLogs().size();
        game.onJniCall("openInterstitial", "9");
        game.onJniCall("openInterstitial", "");
        game.onJniCall("showBanner", "1");
        game.onJniCall("closeBanner", "1");
        game.onJniCall("unknown", "1");
        // only the onJniCall lines themselves
        assertEquals(logged + 5, ShadowLog.getLogs().size());
    }

    @Test
    public void payAnswersUnpaidWithATimedOrderId() {
        // Unpaid is the stub's default, so this call must fail with the stub's message, while the
        // request line must still carry pay code test1 and an order id of exactly 22 digits.
        GameMainActivity.pay();
        assertEquals(1, count("pay onFailure errMsg=unpaid"));
        // 17 characters of time, 5 digits of chance
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.matches("pay test1 order \\d{17}\\d{5}")));
        // The static flag makes the stub succeed; stop() clears it after the test.
        HNCUnionSDK.setPaid(true);
        GameMainActivity.pay();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("pay onSuccess PaymentResultInfo")));
    }

    @Test
    public void billingQueriesAreAnswered() {
        GameMainActivity.checkMissingOrders();
        GameMainActivity.querySubscriptionStatus();
        GameMainActivity.querySubscriptionRecords();
        // The missing-order check must pass the stub's failure text through. The subscription
        // queries, answered with empty lists, must each be sent once.
        assertEquals(1, count("checkMissingOrders onFailure errMsg=no missing orders"));
        assertEquals(1, count("querySubscriptionStatus"));
        assertEquals(1, count("querySubscriptionRecords"));
    }

    @Test
    public void signInReportsAndEventsGoToTheSdk() {
        GameMainActivity.login();
        GameMainActivity.reportUserGameInfoData();
        GameMainActivity.onEvent("level");
        GameMainActivity.onEventObject("shop");
        GameMainActivity.onEventValue("coins", 5);
        GameMainActivity.jumpSpecialArea();
        // Two sign-ins: the one made during setup and the one made above.
        assertEquals(2, count("login onSuccess "));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("reportUserGameInfoData") && item.msg.contains("roleId=")));
        assertEquals(1, count("onEvent level"));
        // Map.toString form: onEventObject must send the one-entry map {ss=1}, and onEventValue an
        // empty map with the value 5 unchanged.
        assertEquals(1, count("onEventObject shop {ss=1}"));
        assertEquals(1, count("onEventValue coins {} 5"));
        assertEquals(1, count("jumpSpecialArea"));
    }

    @Test
    public void backKeyCancelLeavesTheGameRunning() {
        // The DOWN event must be consumed, and the UP event that follows must not open a second
        // dialog, so exactly one quit dialog is counted.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, count("quit: dialog shown"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs anything the Cancel click posted before finishing is checked.
        idle(0);
        assertFalse(game.isFinishing());
    }

    @Test
    public void backKeyQuitFinishesTheGame() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SecurityManager previous = System.getSecurityManager();
        // Makes checkExit throw a SecurityException, so the game's exit after Quit ends the looper
        // task instead of the JVM running the tests.
        System.setSecurityManager(new SecurityManager() {
            // Allows every other check, including restoring the previous manager in the finally
            // block; only exit is refused.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exception raised inside the posted task must surface from idle(0); otherwise
            // exit was never reached.
            assertThrows(SecurityException.class, () -> idle(0));
        } finally {
            // Restored even when the assertion fails, so later tests can exit normally.
            System.setSecurityManager(previous);
        }
        assertTrue(game.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdkAndEveryAd() {
        Configuration landscape = new Configuration(game.getResources().getConfiguration());
        // A landscape copy of the current configuration, so configurationChange has a change to
        // deliver.
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.pause().stop().restart().start().resume()
                .newIntent(new Intent()).saveInstanceState(new Bundle())
                .configurationChange(landscape);
        // Each step must reach the SDK and all four ads. The check is count > 0, not 1, because
        // setup and this chain both run onStart, onResume and onPause.
        for (String event : new String[]{"onStart", "onRestart", "onResume", "onPause", "onStop",
                "onNewIntent", "onSaveInstanceState", "onConfigurationChanged"}) {
            for (String ad : new String[]{"INTERSTITIAL", "REWARDVIDEO", "FULLVIDEO", "FEED"}) {
                assertTrue(event + " " + ad, count(ad + " " + event) > 0);
            }
        }
        controller.pause().stop().destroy();
        // The bare "onDestroy" matches only the SDK stub's line, because ad lines are prefixed
        // with their type.
        assertEquals(1, count("onDestroy"));
        assertEquals(1, count("FEED onDestroy"));
    }

    @Test
    public void metaDataHelperBranches() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // A null context gives "" rather than the default "d".
        assertEquals("", GameMainActivity.getMetaDataFromApplication(null, "k", "d"));
        assertEquals("", GameMainActivity.getMetaDataFromApplication(context, "", "d"));
        // no meta-data in the manifest: the exception path
        assertEquals("", GameMainActivity.getMetaDataFromApplication(context, "k", "d"));
        Bundle metaData = new Bundle();
        metaData.putString("channel", "store");
        metaData.putString("empty", "");
        metaData.putInt("number", 7);
        // Puts meta-data on the shadowed package info, and the lookups below must see it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("store", GameMainActivity.getMetaDataFromApplication(context, "channel", "d"));
        // An empty value falls back to the default, as a missing key does.
        assertEquals("d", GameMainActivity.getMetaDataFromApplication(context, "empty", "d"));
        assertEquals("d", GameMainActivity.getMetaDataFromApplication(context, "absent", "d"));
        // Non-string values are returned as text: the int 7 gives "7".
        assertEquals("7", GameMainActivity.getMetaDataFromApplication(context, "number", "d"));
    }

    @Test
    public void randomIntegerBoundsAndHotStart() {
        // One hundred draws with bounds 3 and 5 must all fall in 3..5, so both bounds are
        // inclusive.
        for (int i = 0; i < 100; i++) {
            int n = game.generateRandomInteger(3, 5);
            assertTrue(n >= 3 && n <= 5);
        }
        // A minimum above the maximum must throw, not return.
        assertThrows(IllegalArgumentException.class, () -> game.generateRandomInteger(5, 3));
        // Going to the background after the cold start in setup must make the next start count as
        // hot.
        controller.pause().stop();
        assertTrue(game.isHotStart());
    }
}
