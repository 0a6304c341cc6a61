/*
 * Reacts to connectivity broadcasts by telling every registered listener whether the active
 * network is connected. On a connection it also starts BroadcastService once for each pending job:
 * an activation retry when the stored activate id marks failure, a chat login when an account
 * exists but login status isn't 1, and a push-token upload while the upload flag is false.
 * Listeners are kept in a public static list, so registration is done by changing that list
 * directly.
 */
package com.valradex.hichat.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valradex.hichat.business.dao.Config;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // If no ConnectivityManager is returned, the broadcast is ignored entirely and listeners
        // hear nothing.
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();
            // Only whether the account is null is logged, not the account value itself.
            MLog.info("network change receive activeNetInfo: " + activeNetInfo + " loginstatus: " + Config.getLoginStatus() + " uploadPnflag: "
                    + Config.getUploadPNTokenFlag() + " userAccount: " + (Config.getUserAccount() == null));
            if (null != activeNetInfo)
                MLog.info(" activeNetInfo.isConnected(): " + activeNetInfo.isConnected());
            // A null active network counts as disconnected, as does one that is present but not
            // connected.
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                MLog.info(" mListeners.size() : " + mListeners.size());
                if (mListeners.size() > 0) {
                    for (netEventHandler listener : mListeners) {
                        listener.onNetChange(true);
                    }
                }

                String activateID =  MedPreference.getMedActivateId(context);

                // The three checks are independent, so one broadcast can start the service up to
                // three times, once per type, each as a separate onStartCommand call.
                if ("activate_failed".equals(activateID)) {
                    Intent serviceIntent = new Intent(context, BroadcastService.class);
                    serviceIntent.putExtra("type", 2);
                    context.startService(serviceIntent);
                }

                // Needs a non-empty account and any login status other than 1; for example, status
                // 0 with an account set starts a type 0 login.
                if (!TextUtils.isEmpty(Config.getUserAccount()) && Config.getLoginStatus() != 1) {
                    Intent serviceIntent = new Intent(context, BroadcastService.class);
                    serviceIntent.putExtra("type", 0);
                    context.startService(serviceIntent);
                }

                // Repeats on every connected broadcast until the upload flag becomes true.
                if (!Config.getUploadPNTokenFlag()) {
                    Intent serviceIntent = new Intent(context, BroadcastService.class);
                    serviceIntent.putExtra("type", 1);
                    context.startService(serviceIntent);
                }
            }else{
                // When disconnected, only the listeners are notified; no service jobs are started.
                if(mListeners.size() > 0){
                    for (netEventHandler listener : mListeners) {
                        listener.onNetChange(false);
                    }
                }
            }
        }
    }

    /**
     * Callback for network state; onNetChange receives true only when the active network exists
     * and is connected, and false otherwise.
     */
    public interface netEventHandler {
        /**
         *
         * @param isNetConnect true 表示:网络畅通
         */
        public void onNetChange(boolean isNetConnect);
    }

    /**
     * Static, so one list is shared by every receiver instance and lasts as long as the process.
     */
    public static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();// 网络连接的监听
}
