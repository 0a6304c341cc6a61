/*
 * Feeds a RecyclerView grid of office choices with one item layout and a fixed count of fifteen;
 * onBindViewHolder sets nothing, so each cell shows the layout as inflated. Each holder listens
 * for clicks on its own row. It forwards the view and its position to the listener registered
 * through setOnItemClickListener, if one is set.
 */
package com.valradex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valradex.R;
import com.valradex.model.Offices;

/**
 * 科室选择Adapter
 * 
 */
public class OfficeGridAdapter extends
		RecyclerView.Adapter<OfficeGridAdapter.MyViewHolder> {
	public static final String TAG = "OfficeGridAdapter";

	private Context context;
	private Offices offices;

	public OfficeGridAdapter(Context context, Offices offices) {
		this.context = context;
		this.offices = offices;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(
				R.layout.chose_office_item_layout, parent, false), viewType,
				mOnItemClickListener);
	}

	class MyViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		public MyViewHolder(View itemView, int viewType,
				OnRecyclerViewItemClickListener mOnItemClickListener) {
			super(itemView);
			// Assigns back the value onCreateViewHolder read from this same field, leaving the
			// adapter's listener unchanged.
			OfficeGridAdapter.this.mOnItemClickListener = mOnItemClickListener;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The listener is read at click time, so one set after the rows were created still
			// receives clicks.
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(v, getPosition());
			}
		}

	}

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	private OnRecyclerViewItemClickListener mOnItemClickListener = null;

	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
	}

	@Override
	public int getItemCount() {
		return 15;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
