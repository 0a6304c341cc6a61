/*
 * Feeds a RecyclerView grid of office choices that share one item layout and a fixed count of
 * nine; onBindViewHolder sets nothing, so each cell shows the layout as inflated. Each holder
 * listens for clicks on its own row. A click restores the plain border on the row clicked before,
 * paints the clicked row with the white border and remembers it. It then passes the view and
 * position to the listener set through setOnItemClickListener.
 */
package com.valradex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valradex.R;
import com.valradex.model.ParentOffice;

/**
 * 子科室选择Adapter
 * 
 */
public class ChildOfficeGridAdapter extends
		RecyclerView.Adapter<ChildOfficeGridAdapter.MyViewHolder> {
	public static final String TAG = "ChildOfficeGridAdapter";

	private Context context;
	private ParentOffice parentOffice;

	public ChildOfficeGridAdapter(Context context, ParentOffice parentOffice) {
		this.context = context;
		this.parentOffice = parentOffice;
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
			// Assigns back the value onCreateViewHolder just read from this same field, so the
			// adapter's listener is left unchanged.
			ChildOfficeGridAdapter.this.mOnItemClickListener = mOnItemClickListener;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The listener is read at click time, so one set after the rows were created still
			// gets clicks; with none set, no highlight changes either.
			if (mOnItemClickListener != null) {
				// Skipped on the first click, when no row has been highlighted yet.
				if (null != lastView) {
					lastView.setBackgroundResource(R.drawable.shape_corner_line);
				}
				v.setBackgroundResource(R.drawable.shape_corner_line_white);
				lastView = v;
				mOnItemClickListener.onItemClick(v, getPosition());
			}
		}

	}

	public interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, int position);
	}

	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	private View lastView;

	public void setOnItemClickListener(
			OnRecyclerViewItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
	}

	@Override
	public int getItemCount() {
		return 9;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
