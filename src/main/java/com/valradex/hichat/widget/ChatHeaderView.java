/*
 * Title bar at the top of the chat screen showing the contact's name, with back and info buttons.
 * Both buttons report a HeaderAction code to the ActionListener from addActionListener, which must
 * be set before the first click.
 */
package com.valradex.hichat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valradex.R;

/**
 * <p>
 * Title: ChatHeaderView
 * </p>
 * <p>
 * Description: 聊天界面顶部标题栏
 * </p>
 */
public class ChatHeaderView extends LinearLayout {
	/**
	 * Codes sent to doAction: the info button sends viewContactInfo and the back button sends
	 * actionBack.
	 */
	public static class HeaderAction {
		public static final int viewContactInfo = 0;// 查看聊天信息
		public static final int actionBack = 1;// 返回
	}

	private View convertView;
	private ImageView mBackBtn;
	private TextView mName;
	private ImageButton mInfo;
	/**
	 * Single listener; a later addActionListener call replaces it.
	 */
	private ActionListener listener;

	public ChatHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater factory = LayoutInflater.from(context);
		convertView = factory.inflate(R.layout.hichat_header, this, true);
        mBackBtn = (ImageView) convertView.findViewById(R.id.back);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.doAction(HeaderAction.actionBack);
            }
        });

		mName = (TextView) convertView.findViewById(R.id.name);
		mInfo = (ImageButton) convertView.findViewById(R.id.info);
		mInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.doAction(HeaderAction.viewContactInfo);
			}
		});
	}

	/**
	 * 添加回调监听
	 * 
	 * @param listener
	 *            收集用户的行为
	 */
	public void addActionListener(ActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Replaces the title text with the given name.
	 */
	public void setContactInfo(String name) {
		mName.setText(name);
	}
}
