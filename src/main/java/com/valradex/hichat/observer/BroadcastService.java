/*
 * Background service that maps an integer "type" extra to one of three jobs: 0 re-requests chat
 * login, 1 registers the push token and 2 reruns activation and location loading.
 * NetworkChangeReceiver starts it with these codes when connectivity returns.
 */
package com.valradex.hichat.observer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.business.bo.LoginChat;
import com.valradex.hichat.common.PNControler;
import com.valradex.presenter.SplashPresenter;

public class BroadcastService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no type, so no job runs.
        if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }

        // A missing extra defaults to 0, so an intent without "type" triggers the login request.
        int type = intent.getIntExtra("type", 0);
        if (type == 0) {
            LoginChat.getInstance().request();
        } else if (type == 1) {
            PNControler.registerPN(getApplicationContext());
        } else if (type == 2) {
            // Uses the static HiChatSdk.mContext rather than this service's own context, for both
            // the constructor and the loading call.
            SplashPresenter presenter = new SplashPresenter(HiChatSdk.mContext);
            presenter.loadingActivateAndLocation(HiChatSdk.mContext);

        }
        return super.onStartCommand(intent, flags, startId);
    }
}
