package com.valradex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valradex.app.MyVolley;
import com.valradex.hichat.HiChatSdk;
import com.valradex.stub.Replacement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the servers' replacement, and waiting for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Replacement server() {
        try {
            return Replacement.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app with its libraries started as SplashActivity.init starts them (chat SDK, Volley), and the server. */
    public static Application startApp() {
        server();
        Application app = RuntimeEnvironment.getApplication();
        HiChatSdk.init(app, BuildConfig.APPID);
        MyVolley.init(app);
        return app;
    }

    /** The screen of type started with intent, its background work settled. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs what the main looper holds, giving background threads a moment between rounds. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until done holds, for ten seconds at most; returns whether it holds. */
    public static boolean waitFor(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            settle();
        }
        settle();
        return done.getAsBoolean();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
