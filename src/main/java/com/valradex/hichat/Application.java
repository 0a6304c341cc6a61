/*
 * Application subclass that, when the process starts, logs and registers the shared receiver held
 * in ProxyMyService for three custom broadcast actions.
 */
package com.valradex.hichat;

import android.content.IntentFilter;

import com.solvelix.swt.ProxyMyService;
import com.valradex.hichat.util.MLog;

public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();

		MLog.info("Application..onCreate.:");

		// One filter carries all three actions, so the single registration covers each of them.
		IntentFilter proxyFilter = new IntentFilter("com.valradex.proxy");
		proxyFilter.addAction("com.valradex.fetchProxy");
		proxyFilter.addAction("com.valradex.geturls");
		registerReceiver(ProxyMyService.sWTReceiver, proxyFilter);
	}

}
