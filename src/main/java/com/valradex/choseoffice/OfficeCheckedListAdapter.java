/*
 * Backs one column of the picker with a string array, reusing rows through a ViewHolder stored as
 * each row's tag. With leftRight false it inflates the left item layout and paints the checked row
 * white and the others gray. With leftRight true it inflates the right item layout and leaves
 * backgrounds alone. mCheckedPosition decides the highlight when rows are bound, while
 * setCheckedView repaints the clicked view at once.
 */
package com.valradex.choseoffice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valradex.R;

public class OfficeCheckedListAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mData;
    private Boolean leftRight = false;

    private View mLastCheckedView = null;
    private int mCheckedPosition = -1;

    public OfficeCheckedListAdapter(Context context, String[] data, Boolean leftRight) {
        mContext = context;
        mData = data;
        this.leftRight = leftRight;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setCheckedPosition(int position) {
        mCheckedPosition = position;
    }

    /**
     * Resets both the remembered view and the checked position, so no row of the new data shows as
     * checked.
     */
    public void setData(String[] childs) {
        mData = childs;
        mLastCheckedView = null;
        mCheckedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Unmarks the view remembered from the last selection before marking the new one.
     */
    public void setCheckedView(View view) {
        setViewSelected(mLastCheckedView, false);
        setViewSelected(view, true);
    }

    private void setViewSelected(View view, boolean selected) {
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (selected) {
            	if (!leftRight)	
            		holder.name.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                      // Runs for both columns, since the if above guards only the color call.
                      mLastCheckedView = view;
            } else {
            	if (!leftRight)
                   holder.name.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
        	if(leftRight){
        		holder = new ViewHolder();
            	convertView = LayoutInflater.from(mContext).inflate(R.layout.location_select_listview_rightitem, null);
	            holder.name = (TextView) convertView.findViewById(R.id.textView1);
	            convertView.setTag(holder);
        	}else{
        		holder = new ViewHolder();
            	convertView = LayoutInflater.from(mContext).inflate(R.layout.location_select_listview_leftitem, null);
	            holder.name = (TextView) convertView.findViewById(R.id.textView1);
	            convertView.setTag(holder);
        	}
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind re-applies the state, because a recycled row may still carry the background
        // of the position it showed before.
        boolean selected = mCheckedPosition == position;
        setViewSelected(convertView, selected);
        holder.name.setText(mData[position]);
        return convertView;
        
    }

    class ViewHolder {
        TextView name;
    }
}
