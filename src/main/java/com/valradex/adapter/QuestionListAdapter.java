/*
 * Backs a ListView of asked questions. Each row shows the question title, its formatted time, and
 * the dname, dtitle, hname, reply text and circular photo of the first reply. getView builds a
 * holder of view references once per new row, stores it in the row's tag and reuses it for
 * recycled rows. Every row reads reply index 0, so each question must carry at least one reply.
 */
package com.valradex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.app.MyVolley;
import com.valradex.model.QuestionList;
import com.valradex.utils.TimeUtil;
import com.valradex.widget.CircularNetworkImageView;

/**
 * 问题列表Adapter
 * 
 */
public class QuestionListAdapter extends BaseAdapter {
	private Context context;
	private QuestionList questionList;
	public static final String TAG = "QuestionListAdapter";

	public QuestionListAdapter(Context context, QuestionList questionList) {
		this.context = context;
		this.questionList = questionList;
	}

	@Override
	public int getCount() {
		return questionList.getMsg().size();
	}

	@Override
	public Object getItem(int position) {
		return questionList.getMsg().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_list_item_layout, null);
			// Setting the tag before the lookups works because the same holder object is filled in
			// place afterwards.
			convertView.setTag(viewHolder);
			viewHolder.questionText = (TextView) convertView
					.findViewById(R.id.question_list_item_question_text);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.question_list_item_time_text);
			viewHolder.replyCountText = (TextView) convertView
					.findViewById(R.id.question_list_item_reply_count_text);
			viewHolder.dnameText = (TextView) convertView
					.findViewById(R.id.question_list_item_dname_text);
			viewHolder.dtitleText = (TextView) convertView
					.findViewById(R.id.question_list_item_dtitle_text);
			viewHolder.hnameText = (TextView) convertView
					.findViewById(R.id.question_list_item_hname_text);
			viewHolder.replyText = (TextView) convertView
					.findViewById(R.id.question_list_item_reply_text);
			viewHolder.dPicImage = (CircularNetworkImageView) convertView
					.findViewById(R.id.dpic_image);
		} else {
			// This adapter has a single row layout and tags every row it creates with a
			// ViewHolder, so the cast matches.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.questionText.setText(questionList.getMsg().get(position)
				.getTitle());
		// Passes the pattern yy/MM/dd HH:mm to TimeUtil to format the question's dateadd value.
		viewHolder.timeText.setText(TimeUtil.getTimeStr(questionList.getMsg()
				.get(position).getDateadd(), "yy/MM/dd HH:mm"));
		viewHolder.dnameText.setText(questionList.getMsg().get(position)
				.getReplys().get(0).getDname());
		viewHolder.dtitleText.setText(questionList.getMsg().get(position)
				.getReplys().get(0).getDtitle());
		viewHolder.hnameText.setText(questionList.getMsg().get(position)
				.getReplys().get(0).getHname());
		viewHolder.replyText.setText(questionList.getMsg().get(position)
				.getReplys().get(0).getReply());
		String dpic = questionList.getMsg().get(position).getReplys().get(0)
				.getDpic();
		// The photo URL joins the image namespace, the dpic key, a fixed type=90 parameter and the
		// version code suffix. It is built even for an empty key but used only when the key is
		// non-empty; otherwise the default doctor head icon is shown.
		String imageUrl = MedUrl.URL_NAMESPACE_IMAGE + "?key=" + dpic
				+ "&type=90" + MedUrl.GET_IMAGE_VERSION_CODE;
		if (!TextUtils.isEmpty(dpic)) {
			viewHolder.dPicImage.setImageUrl(imageUrl,
					MyVolley.getImageLoader());
		} else {
			viewHolder.dPicImage.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ico_head_doc));
		}
		return convertView;
	}

	class ViewHolder {
		TextView questionText;
		TextView timeText;
		TextView replyCountText;

		TextView dnameText;
		TextView dtitleText;
		TextView hnameText;
		TextView replyText;
		CircularNetworkImageView dPicImage;
	}
}
