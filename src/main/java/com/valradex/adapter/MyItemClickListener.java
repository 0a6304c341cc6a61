/*
 * Callback for a clicked item, passing its view, position and type.
 */
package com.valradex.adapter;

import android.view.View;

/**
 * RecyclerView 中的ViewHolder的点击事件回调。
 * 
 */
public interface MyItemClickListener {
	public void onItemClick(View view, int postion, int type);
}
