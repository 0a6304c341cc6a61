package com.velvavan.tec.app;

import com.valradex.hichat.Application;

/**
 * Application of the com.velvavan parts: keeps the running instance for code that has no context
 * of its own (e.g. PersonalizationSwitchReceiver). It extends the app's Application, so it can be
 * the one application class of the manifest.
 */
public class MyApp extends Application {

    public static MyApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
