package com.valradex.business.interfaces;

import android.content.Context;

import com.valradex.business.listener.OnActivateListener;
import com.valradex.business.listener.OnLocationListener;

/**
 * Start-up calls, each reporting only through its own listener. The region list load also takes an
 * addrDetail string.
 */
public interface ISplashBiz {
	/**
	 * @description 激活该用户
	 * @param context
	 * @param timestamp
	 * @param listener
	 */
	void loadingActivate(Context context, String timestamp,
			OnActivateListener listener);
	/**
	 * @description 获取所有地区列表
	 */
	void loadingLocation(Context context,String addrDetail,OnLocationListener listener);
}
