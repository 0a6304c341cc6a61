package com.velvavan.tec.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvavan.tec.app.MyApp;

import java.lang.ref.WeakReference;

import util.LogUtil;

/**
 * 监听个性化开关状态广播
 */
public class PersonalizationSwitchReceiver extends BroadcastReceiver {
    /**
     * Built from MyApp.instance when the class is loaded, so that instance must already be set.
     */
    public static final String ACTION_SWITCH_CHANGED = MyApp.instance.getPackageName() + ".action.personalize_switch_changed";
    /**
     * Weak, so the receiver does not keep the listener alive. A collected listener is simply
     * skipped.
     */
    public WeakReference<SwitchListener> listenerRef;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_SWITCH_CHANGED.equals(intent.getAction())) {
            // Defaults to true when the extra is absent. The value is only logged; the listener
            // receives no argument.
            boolean status = intent.getBooleanExtra("switch_status", true);
            LogUtil.log("PersonalizationSwitchReceiver", "接收到开关状态变更：" + status);

            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSwitchChanged();
            }
        }
    }

    public interface SwitchListener {
        void onSwitchChanged();
    }
}
