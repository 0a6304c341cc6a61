/*
 * Office version of the two-column picker: the left list shows parent offices and the right list
 * shows the child offices of the chosen parent, both taken from DataProvider after initialize
 * passes it the Offices model. Choosing a child records the parent and child ids from the
 * activity's Offices, then asks for permissions. A logged-in user goes straight to the chat list;
 * otherwise a login dialog is shown, and its handler opens the chat list once login reports
 * success. typeFrom and umsEvent, set before the click, travel as intent extras.
 */
package com.valradex.choseoffice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valradex.R;
import com.valradex.activity.ChatListActivity;
import com.valradex.activity.ChoseOfficeParentChildActivity;
import com.valradex.model.Offices;
import com.valradex.model.ParentOffice;
import com.valradex.preference.MedPreference;
import com.valradex.utils.MixPanelUtil;
import com.valradex.view.LoginDialog;
import com.valradex.view.PermissionRequestUtil;

import java.util.Map;

public class ValuePicker extends LinearLayout
{

	private String[] summaries;

	private Map<String, String[]> details = DataProvider.details;

	private LayoutInflater mInflater;
	private Context mContext;
	private int mPosLeft = -1;
	private int mPosRight = -1;
	private ListView lvLeft;
	private ListView lvRight;
	public ChoseOfficeParentChildActivity activity;

	private String mCurLeft;

	private String mCurRight;

	private int typeFrom;

	private int type;

	private int typeChild;

	private String umsEvent;

	public ValuePicker(Context context)
	{
		super(context);
		init(context);
	}

	public ValuePicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/**
	 * typeFrom is forwarded as the type_from extra and picks the analytics event in
	 * gotoNextActivity.
	 */
	public void setActivity(ChoseOfficeParentChildActivity activity, int typeFrom)
	{
		this.activity = activity;
		this.typeFrom = typeFrom;
	}

	private void init(Context context)
	{
		mContext = context;
	}

	public void initOffices(Offices offices)
	{
		new DataProvider();
		DataProvider.setOffices(offices);
		summaries = DataProvider.officesString;
		details = DataProvider.details;
	}

	/**
	 * Loads the data before initView, because initView reads summaries.
	 */
	public void initialize(Offices mOffices, String umsEvent)
	{
		this.umsEvent = umsEvent;
		initOffices(mOffices);
		initView();
	}

	/**
	 * 对数据和控件的的设定
	 */
	private void initData()
	{
		int leftValue = summaries.length;
		/* 根据左边的值获取下标位置 */
		for (int i = 0; i < leftValue; i++)
		{
			if (summaries[i].equals(mCurLeft))
			{
				mPosLeft = i;
				break;
			}
		}
		/* 根据右边的值获取下标位置 */
		if (mPosLeft >= 0)
		{
			String[] strs = details.get(summaries[mPosLeft]);
			int length = strs.length;
			for (int i = 0; i < length; i++)
			{
				String str = strs[i];
				if (mCurRight != null && str.equals(mCurRight))
				{
					mPosRight = i;
					return;
				}
			}
		}
	}

	private void initView()
	{
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.location_select_listview, this);
		lvLeft = (ListView) view.findViewById(R.id.lvLeft);
		lvRight = (ListView) view.findViewById(R.id.lvRight);

		// 加载左边的值
		final OfficeCheckedListAdapter lAdapter = new OfficeCheckedListAdapter(mContext, summaries, false);
		lAdapter.setCheckedPosition(mPosLeft);

		lvLeft.setAdapter(lAdapter);
		lvLeft.setSelection(0);

		// With both positions still at their initial -1, the right list starts empty and no row is
		// checked.
		String[] childs = new String[0];
		if (mPosLeft >= 0 && mPosRight >= 0)
		{
			childs = details.get(summaries[mPosLeft]);
		}

		final OfficeCheckedListAdapter rAdapter = new OfficeCheckedListAdapter(mContext, childs, true);
		rAdapter.setCheckedPosition(mPosRight);
		lvRight.setAdapter(rAdapter);

		// 加载右边的值
		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Dropping the old child keeps a stale name from surviving a parent change.
				mCurRight = null;
				lAdapter.setCheckedPosition(position);
				lAdapter.setCheckedView(view); // 上一个选中的状态改变
				// 选中的值变为现在的这个
				mPosLeft = position;
				mCurLeft = summaries[mPosLeft];
				rAdapter.setData(details.get(summaries[mPosLeft]));
				lAdapter.notifyDataSetChanged();
			}
		});

		// 加载右边listview中数据
		lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				rAdapter.setCheckedPosition(position);
				// 选中的值变为现在的这个
				mCurRight = details.get(summaries[mPosLeft])[position];
				mPosRight = position;

				// 科室
				ParentOffice parentOfficeBean = activity.getOffice().getMsg().get(mPosLeft);
				type = parentOfficeBean.getId();
				typeChild = parentOfficeBean.getChilds().get(mPosRight).getId();
				//进入下一个页面之前先判断下权限
				if(PermissionRequestUtil.requestPermissionDialog(activity)){
					//判断是否是未登录用户,true为已登录,进到下一个页面
					if (MedPreference.getMedUserId(activity) > 0)
					{
						gotoNextActivity();
					}else {
						//弹出登录框
						//把handler传递给LoginDialog;
						LoginDialog.setmHandler(mhandler, activity);
						// The login result comes back later through mhandler rather than here.
						LoginDialog.registerDialog();
					}
				}
			}
		});
	}

	// 登录框上的handler
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mhandler is bound to the thread that constructs this view and is handed to
			// LoginDialog; only a message whose what is 1 opens the next screen, and other codes
			// are ignored.
			switch (msg.what)
			{
				case 1:
					gotoNextActivity();
				break ;
			}
		}
	} ;

	/**
	 * Reads type and typeChild as set by the most recent right click.
	 */
	private void gotoNextActivity()
	{
		Intent intent = new Intent(activity, ChatListActivity.class);
		intent.putExtra("type_from", typeFrom);
		intent.putExtra("chatId", 0L);
		intent.putExtra("from", 0);
		intent.putExtra("type", type);
		intent.putExtra("typeChild", typeChild);
		intent.putExtra("event_type", umsEvent);
		activity.startActivity(intent);
		// Only typeFrom 4 and 7 log an analytics event; any other value opens the screen without
		// tracking.
		if(typeFrom == 4)
		{
			MixPanelUtil.getInstance(activity).track("主页-快捷提问-选择科室(立即咨询)");
		}
		else if(typeFrom == 7)
		{
			MixPanelUtil.getInstance(activity).track("主页-搜索-选择科室(立即咨询)");
			}
		}
	}
