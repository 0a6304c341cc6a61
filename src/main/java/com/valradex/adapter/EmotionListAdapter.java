/*
 * Supplies a list or grid of icons, one per entry of an int array of drawable resource ids passed
 * in by the caller. The item count is the array length, and getView sets the image stored at the
 * requested position.
 */
package com.valradex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valradex.R;

public class EmotionListAdapter extends BaseAdapter{
	private Context mContext;
	private int [] lsAttach = new int[20];
	public EmotionListAdapter(Context context, int[] lsAttach) {
		super();
		this.mContext = context;
		this.lsAttach = lsAttach; 
	}

	@Override
	public int getCount() {
		return lsAttach.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView){
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the root layout parameters in the item layout are not
			// applied.
			convertView = inflater.inflate(R.layout.hichat_emotion_item, null);
		}
		ImageView emojiIconIv = (ImageView) convertView.findViewById(R.id.art_emoji_icon_iv);
		emojiIconIv.setImageResource(lsAttach[position]);
		return convertView;
	}

}
