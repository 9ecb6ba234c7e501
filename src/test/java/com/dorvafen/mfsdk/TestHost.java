package com.dorvafen.mfsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;


import com.dorvafen.mfsdk.base.MF;
import com.dorvafen.mfsdk.client.RetrofitClient;
import com.dorvafen.mfsdk.entry.Init;
import com.dorvafen.mfsdk.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What the device and the game's server do around the SDK in the tests and the example: the stub
 * server with one app, the device id, and a main loop that launches the activities started.
 */
public class TestHost {
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "key-1001";
    public static StubServer server;

    /** Starts the stub server once per process, registers the app and points the SDK at it. */
    public static StubServer startServer() {
        // Registered once, since server is static. Later tests reuse the same server, app and base
        // URL.
        if (server == null) {
            server = StubServer.start();
            Init settings = new Init();
            settings.customer = server.url() + "/cs";
            settings.cs_ctrl = "0";
            settings.assess_ctrl = "1";
            settings.sandbox_version = "";
            settings.facebook_auth = 1;
            settings.google_auth = 1;
            server.addApp(APP_ID, APP_KEY, settings);
            RetrofitClient.baseUrl = server.url();
        }
        Application app = RuntimeEnvironment.getApplication();
        // A new ANDROID_ID on every call, so each test reaches the server as a fresh device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        return server;
    }

    /** A game activity that has run appInit and MFInit. */
    public static Activity initGame(MF mf) {
        // setup() takes the activity through create, start and resume.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        mf.appInit(game.getApplication(), APP_ID);
        Recorder init = new Recorder();
        mf.MFInit(game, APP_ID, APP_KEY, init);
        // Waits for either answer from MFInit, success or failure.
        await(() -> init.last() != null);
        return game;
    }

    /** Runs the main loop, starting each activity that was started, until done; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        Application app = RuntimeEnvironment.getApplication();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // Only one started activity is launched per turn; any others follow on later turns.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) launch(next);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after done, so work posted as done turned true runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Activity launch(Intent intent) {
        try {
            // Explicit intents only: an implicit intent has no component, so getComponent() gives
            // null.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
