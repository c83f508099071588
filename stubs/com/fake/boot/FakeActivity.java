package com.fake.boot;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

/**
 * Stand-in for the game engine's boot activity: the engine calls into Java through onJniCall, and
 * Java calls back into the engine through callVideoSuccess, which this stand-in only logs.
 */
public abstract class FakeActivity extends Activity {
    private static final String TAG = "FakeActivity";

    /** The engine's calls into Java. */
    public abstract void onJniCall(String method, String arg) throws IOException;

    /** Java's call back into the engine when a reward video has been watched. */
    public void callVideoSuccess() {
        Log.i(TAG, "engine: callVideoSuccess");
    }
}
