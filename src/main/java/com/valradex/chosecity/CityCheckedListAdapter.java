/*
 * Backs a list of strings with one checked row, drawn in one of two styles chosen by the
 * constructor flag. With the flag false, rows use the left layout and show selection as a white
 * rather than gray background. With it true, rows use the right layout and show a checkbox.
 * Selection is tracked two ways: mCheckedPosition, applied in getView as rows bind, and
 * mLastCheckedView, the view last drawn as selected, which setCheckedView unmarks before marking a
 * new one. setData resets both.
 */
package com.valradex.chosecity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valradex.R;

public class CityCheckedListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mData;
	private Boolean leftRight= false;
	private View mLastCheckedView = null;
	/**
	 * The value -1 means no row is checked; getView compares each position against it.
	 */
	private int mCheckedPosition = -1;

	public CityCheckedListAdapter(Context context, String[] data,Boolean flag) {
		mContext = context;
		mData = data;
		this.leftRight=flag;
	}

	public void setCheckedPosition(int position) {
		mCheckedPosition = position;
	}

	public void setData(String[] data) {
		mData = data;
		mLastCheckedView = null;
		mCheckedPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * Changes only the drawn views, not mCheckedPosition, so when getView next binds rows the
	 * stored position decides their look.
	 */
	public void setCheckedView(View v) {
		setViewSelected(mLastCheckedView, false);
		setViewSelected(v, true);
	}

	private void setViewSelected(View view, boolean selected) {
		if (view != null) {
			ViewHolder holder = (ViewHolder) view.getTag();	
			if (selected) {//选中时
			    if(!leftRight){
			        holder.name.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			    }else{
			        holder.checkBox.setChecked(true);
			        holder.checkBox.setVisibility(View.VISIBLE);
			    }
				mLastCheckedView = view;
			} else {
			    if(!leftRight){
			        holder.name.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
			    }else{
			        holder.checkBox.setVisibility(View.GONE);
			    }
			}
		}
	}
    class ViewHolder {
		TextView name;
		CheckBox checkBox;
	}

    public int getCount() {
        return mData.length;
    }

    public Object getItem(int position) {
        return mData[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
		if (convertView == null) {
			if(leftRight){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.location_select_listview_rightitem, null);
				holder.name = (TextView) convertView.findViewById(R.id.textView1);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.location_select_listview_leftitem, null);
				holder.name = (TextView) convertView.findViewById(R.id.textView1);
			}
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bound row is redrawn as selected or not, since a recycled view may still show
		// another row's state.
		setViewSelected(convertView, mCheckedPosition == position);

		holder.name.setText(mData[position]);
    	return convertView;
    }
}
