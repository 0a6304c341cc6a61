/*
 * Shows one conversation as a RecyclerView list, one row per message in the chat history. The
 * constructor prepares the chat through AlgorithmUtils. getItemViewType sorts each message by
 * sender into user, doctor or end rows, and onCreateViewHolder picks a layout per kind.
 * onBindViewHolder decodes the text from JSON and masks it.
 */
package com.valradex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valradex.R;
import com.valradex.model.Chat;
import com.valradex.utils.AlgorithmUtils;
import com.valradex.utils.JsonUtil;

/**
 * 问题详情Adapter
 * 
 */
public class QuestionDetailAdapter extends
		RecyclerView.Adapter<QuestionDetailAdapter.MyViewHolder> {
	public static final String TAG = "QuestionDetailAdapter";
	private final static int TYPE_USER = 0;
	private final static int TYPE_DOCTOR = 1;
	private final static int TYPE_END = 2;
	private Context context;
	private Chat chat;

	public QuestionDetailAdapter(Context context, Chat chat) {
		this.context = context;
		this.chat = chat;
		this.chat = AlgorithmUtils.addChatInfoToHistory(chat, false); // 将chat中的doctorInfo/userInfo加入到Historyitem中
		// Runs on the result of addChatInfoToHistory, so it sees the history after that step's
		// additions.
		this.chat = AlgorithmUtils.limitChat(this.chat);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		MyViewHolder holder = null;
		if (viewType == TYPE_USER) {
			holder = new MyViewHolder(LayoutInflater.from(context).inflate(
					R.layout.question_details_from_user_layout, parent, false),
					viewType);
		} else if (viewType == TYPE_DOCTOR) {
			holder = new MyViewHolder(LayoutInflater.from(context).inflate(
					R.layout.question_details_from_doc_layout, parent, false),
					viewType);
		} else if (viewType == TYPE_END) {
			holder = new MyViewHolder(LayoutInflater.from(context).inflate(
					R.layout.question_details_from_end_layout, parent, false),
					viewType);
		}
		// getItemViewType returns only these three kinds, so one branch above matches.
		return holder;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tv;
        public MyViewHolder(View itemView, int type) {
        	super(itemView);
            tv = (TextView) itemView.findViewById(R.id.question_detail_item_text);
		}
     
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		String textDecoded = chat.getMsg().getHistory().getMsg()
				.get(position).getData();
		String text = JsonUtil.parseChatDataFromJson(textDecoded).getText();
		// Text starting with FILE: gets a placeholder. Other text has each run of 8 to 20 digits,
		// hyphens or spaces replaced by five asterisks. For example, "call 138 0013 8000 now"
		// becomes "call*****now", while a 25-digit run loses its first 20 digits and keeps the
		// last 5.
		if (text.startsWith("FILE:")) {
			text = "多媒体文件暂不支持查看";
		} else {
			// 隐藏消息中的电话号码等长数字串
			text = text.replaceAll("[-\\d\\s]{8,20}", "*****");
		}
		holder.tv.setText(text);
	}

	@Override
	public int getItemViewType(int position) {
		String from = chat.getMsg().getHistory().getMsg().get(position)
				.getFrom();
		// The end marker is tested first, ignoring case. A sender equal to the doctor's id as a
		// string is the doctor, and any other sender is the user.
		if (from.equalsIgnoreCase("end")) {
			return TYPE_END;
		} else if (from.equalsIgnoreCase(String.valueOf(chat.getMsg()
				.getDoctorinfo().getId()))) {
			return TYPE_DOCTOR;
		} else {
			return TYPE_USER;
		}
	}

	@Override
	public int getItemCount() {
		return chat.getMsg().getHistory().getMsg().size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
