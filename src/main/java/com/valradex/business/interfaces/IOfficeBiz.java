package com.valradex.business.interfaces;

import android.content.Context;

import com.valradex.business.listener.OnOfficeListener;

/**
 * Only loadingOffice reports back, through OnOfficeListener. The two version loads take no
 * listener, so callers get no callback from them.
 */
public interface IOfficeBiz {
	/**
	 * 获取当前所有office的版本号
	 * @param context
	 */
	public abstract void loadingOfficeVersion(Context context);
	/**
	 * 获取指定版本号以上的所有office列表
	 * @param context
	 */
	public abstract void loadingOfficeByVersion(Context context);
	/**
	 * 获取名字为officeName的office
	 * @param context
	 * @param addrDetail
	 * @param listener
	 */
	public abstract void loadingOffice(Context context, String addrDetail,
			OnOfficeListener listener);
}
