package ylwq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.fake.boot.FakeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game with Robolectric as its host: not part of the plain test run (see README).
 * Does the host's part (the manifest's launcher activity through its lifecycle) and the engine's
 * (each "method:arg" of -Dcalls sent to onJniCall, "back" presses the back key), printing the log.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        FakeActivity game = (FakeActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // past the reward video's delayed load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        for (String call : System.getProperty("calls", "").split(",")) {
            if (call.equals("back")) {
                game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else if (call.contains(":")) {
                int colon = call.indexOf(':');
                game.onJniCall(call.substring(0, colon), call.substring(colon + 1));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
