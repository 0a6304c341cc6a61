package com.valradex.commerce;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valradex.TestSupport;
import com.valradex.preference.MedPreference;
import com.valradex.wxapi.WxPayUtil;


import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the booking and order tests share: the app as SplashActivity leaves it, with a user, and the WeChat app. */
final class Shop {

    private Shop() {
    }

    /** The app after SplashActivity's init, with this user on an activated device ("D" + user). */
    static Application start(int userId) {
        Application app = TestSupport.startApp();
        MedPreference.setMedUserId(app, userId);
        MedPreference.setMedActivateId(app, "D" + userId);
        return app;
    }

    /** Settles, letting delayed deliveries (Volley's image batches) run too. */
    static void settleDelayed() {
        for (int i = 0; i < 5; i++) {
            TestSupport.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Installs the WeChat app, which can't be had here, the way OrderFormActivity registers it with WxPayUtil: it
     * reports a version that pays and keeps the requests the app sends it.
     */
    static List<BaseReq> weChat(Context context) {
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getWXAppSupportAPI":
                            return 0x28000000;
                        case "sendReq":
                            sent.add((BaseReq) args[0]);
                            return true;
                        case "isWXAppInstalled":
                        case "registerApp":
                            return true;
                        case "handleIntent":
                        case "openWXApp":
                        case "sendResp":
                            return false;
                        default:
                            return null;
                    }
                });
        WxPayUtil.reGegisterWx(context, api);
        return sent;
    }
}
