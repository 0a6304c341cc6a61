package com.valradex.questions;

import android.app.Application;
import android.content.Intent;

import com.valradex.TestSupport;
import com.valradex.preference.MedPreference;
import com.valradex.stub.Replacement;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** What these tests share: the app's SDK start as SplashActivity does it, and screens opened by intent. */
final class App {
    /** An address as Location stores it: field 6 the province, 5 the city. */
    static final String ADDRESS = "中国,广东省深圳市南山区科技路1号,1号,科技路,南山区,深圳市,广东省";

    private App() {
    }

    static Replacement start() {
        Application app = TestSupport.startApp();
        MedPreference.setAddrDetail(app, ADDRESS);
        return TestSupport.server();
    }

    /** Logs a user in (id > 0) or out (-1). */
    static void user(int id) {
        MedPreference.setMedUserId(RuntimeEnvironment.getApplication(), id);
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** The next activity started, or null. */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
