package com.valradex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valradex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of a drop-down (SpinerPopWindow): one text row per item, the item's toString().
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/**
	 * Told which row of which drop-down was picked: type is the value the SpinerPopWindow was
	 * built with, pos the row index.
	 */
	public static interface IOnItemSelectListener {
		public void onItemClick(int type, int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();
	private int mSelectItem = 0;
	private LayoutInflater mInflater;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows and marks row selIndex (ignored when outside the list).
	 */
	public void refreshData(List<T> objects, int selIndex) {
		mObjects = objects;
		if (selIndex < 0) {
			selIndex = 0;
		}
		if (selIndex >= mObjects.size()) {
			selIndex = mObjects.size() - 1;
		}
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos).toString();
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_spiner, parent, false);
		}
		textView = (TextView) convertView.findViewById(R.id.spiner_item_text);
		textView.setText(getItem(pos).toString());
		textView.setSelected(pos == mSelectItem);
		return convertView;
	}
}
