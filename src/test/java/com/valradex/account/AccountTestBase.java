package com.valradex.account;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.valradex.TestSupport;
import com.valradex.preference.MedPreference;
import com.valradex.stub.Replacement;

import org.junit.After;
import org.junit.Before;

/** What the account tests share: the app's start (as SplashActivity.init does it) and fresh preferences. */
abstract class AccountTestBase {
    Application app;
    Replacement server;

    @Before
    public void start() {
        server = TestSupport.server();
        // MedPreference keeps the preferences of the first context it saw: take this test's.
        MedPreference.settings = null;
        app = TestSupport.startApp();
    }

    @After
    public void forget() {
        MedPreference.settings = null;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        TestSupport.settle();
    }
}
