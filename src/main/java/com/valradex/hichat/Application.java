package com.valradex.hichat;

import com.valradex.hichat.util.MLog;

public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();

		MLog.info("Application..onCreate.:");

	}

}
