/*
 * Shows a two-column picker: the left list holds the parent names from DataProvider.cities, and
 * the right list holds the child names that DataProvider.details maps to the chosen parent.
 * initialize loads those arrays, turns any preset names from setLeftValue and setRightValue into
 * positions, then inflates the layout and wires both lists. A left click refills the right list. A
 * right click records the child name and code, then calls back into the activity given through
 * setActivity. Parent and child codes come from DataProvider.cities_code and cities_child_code,
 * indexed in step with the name arrays.
 */
package com.valradex.chosecity;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valradex.R;
import com.valradex.activity.ChoseCityActivity;
import com.valradex.hichat.util.MLog;

import java.util.Map;

public class ValuePicker extends LinearLayout {

	private String[] summaries;

	/**
	 * Children of the last clicked left row; setCurrCity searches it right after its simulated
	 * left click fills it.
	 */
	private String[] summariesChild;

	private Map<String, String[]> details = DataProvider.details;

	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * -1 means no parent is chosen yet, and getLeftVaue returns null in that state.
	 */
	private int mPosLeft = -1;
	private int mPosRight = -1;
	private ListView lvLeft;
	private ListView lvRight;
	public ChoseCityActivity activity;

	private String mCurLeft;

	private String mCurRight;

	private String mCurRightCode;

	private CityCheckedListAdapter rAdapter;

	public ValuePicker(Context context) {
		super(context);
		init(context);
	}

	public ValuePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setActivity(ChoseCityActivity activity) {
		this.activity = activity;

	}

	private void init(Context context) {
		mContext = context;
	}

	public void initCitys(Context context) {

		new DataProvider();
		DataProvider.setCitys(context);
		summaries = DataProvider.cities;
		details = DataProvider.details;
	}

	public void initialize(Context context) {
		initCitys(context);
		initData();
		initView();
	}

	private String currCity;
	private String currCity2;

	/**
	 * Needs initialize to have run, since it uses both lists and rAdapter. Matching goes through
	 * indexOfArr, so it is by substring, not equality. The left click must come before the child
	 * search, because only the left listener fills summariesChild. When no parent matches, the
	 * first parent is clicked instead.
	 */
	public void setCurrCity(String currCity, String currCity2) {
		this.currCity = currCity;
		this.currCity2 = currCity2;
		int index = indexOfArr(summaries, this.currCity);
		if (index >= 0) {
			lvLeft.setSelection(index);
			lvLeft.performItemClick(lvLeft.getChildAt(index - lvLeft.getFirstVisiblePosition()), index,
					lvLeft.getItemIdAtPosition(index));
			int index2 = indexOfArr(summariesChild, this.currCity2);
			if (index2 >= 0) {
				lvRight.setSelection(index2);
				rAdapter.setCheckedPosition(index2);
			}
		} else {
			lvLeft.setSelection(0);
			lvLeft.performItemClick(lvLeft.getChildAt(0 - lvLeft.getFirstVisiblePosition()), 0,
					lvLeft.getItemIdAtPosition(0));
		}
	}

	/**
	 * Matches only the first two characters of each name, so both strings need at least two
	 * characters or substring throws; parent "Abcd" looks for the first entry containing "Ab".
	 * Returns parent name, parent code, child name and child code, or null when an input is empty
	 * or either lookup fails.
	 */
	public String[] getCurrCityCode(String parent, String child) {
		String[] rets = new String[4];
		if (!TextUtils.isEmpty(parent) && !TextUtils.isEmpty(child)) {
			int index = indexOfArr(summaries, parent.substring(0, 2));
			if (index >= 0) {
				rets[0] = summaries[index];
				rets[1] = DataProvider.cities_code[index];

				int index2 = indexOfArr(details.get(summaries[index]), child.substring(0, 2));
				if (index2 >= 0) {
					rets[2] = details.get(summaries[index])[index2];
					rets[3] = DataProvider.cities_child_code[index][index2];
					return rets;
				}
			}
		}
		return null;
	}

	/**
	 * 对数据和控件的的设定
	 */
	private void initData() {
		int leftValue = summaries.length;
		/* 根据左边的值获取下标位置 */
		for (int i = 0; i < leftValue; i++) {
			// This is an exact match, unlike indexOfArr; mCurLeft must be set through setLeftValue
			// before initialize to have any effect.
			if (summaries[i].equals(mCurLeft)) {
				mPosLeft = i;
				break;
			}
		}

		/* 根据右边的值获取下标位置 */
		if (mPosLeft >= 0) {
			String[] strs = details.get(summaries[mPosLeft]);
			int length = strs.length;
			for (int i = 0; i < length; i++) {
				String str = strs[i];
				if (mCurRight != null && str.equals(mCurRight)) {
					mPosRight = i;
					return;
				}
			}
		}
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.location_select_listview, this);
		lvLeft = (ListView) view.findViewById(R.id.lvLeft);
		lvRight = (ListView) view.findViewById(R.id.lvRight);

		// 加载左边的值
		final CityCheckedListAdapter lAdapter = new CityCheckedListAdapter(mContext, summaries, false);
		lAdapter.setCheckedPosition(mPosLeft);

		lvLeft.setAdapter(lAdapter);

		String[] childs = new String[0];
		// The right list starts empty unless both preset values were found.
		if (mPosLeft >= 0 && mPosRight >= 0) {
			childs = details.get(summaries[mPosLeft]);
		}

		rAdapter = new CityCheckedListAdapter(mContext, childs, true);
		rAdapter.setCheckedPosition(mPosRight);
		lvRight.setAdapter(rAdapter);

		// 加载右边的值
		lvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing the child makes getRightValue return null until a right row is clicked
				// under the new parent.
				mCurRight = null;
				lAdapter.setCheckedPosition(position);
				lAdapter.setCheckedView(view);
				mPosLeft = position;
				summariesChild = details.get(summaries[mPosLeft]);
				rAdapter.setData(summariesChild);
				lAdapter.notifyDataSetChanged();
			}
		});

		// 加载右边listview中数据
		lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rAdapter.setCheckedPosition(position);
				rAdapter.setCheckedView(view);
				// Uses mPosLeft, so a left row must already be chosen, and activity must be set
				// through setActivity before this call.
				mCurRight = details.get(summaries[mPosLeft])[position];
				mCurRightCode = DataProvider.cities_child_code[mPosLeft][position];
				activity.getcity();
			}
		});
	}

	// 获取左边的值
	public String[] getLeftVaue() {
		String[] strs = null;
		if (mPosLeft >= 0) {
			strs = new String[2];
			strs[0] = summaries[mPosLeft];
			strs[1] = DataProvider.cities_code[mPosLeft];
			MLog.info(" getLeftVaue" + strs[0] + strs[1]);
		}

		return strs;

	}

	// 设置左边的值
	public void setLeftValue(String value) {
		mCurLeft = value;
	}

	// 获取右边的值
	public String[] getRightValue() {
		String[] strs = null;
		if (mCurRight != null) {
			strs = new String[2];
			strs[0] = mCurRight;
			strs[1] = mCurRightCode;
			MLog.info(" getRightValue" + strs[0] + strs[1]);
		}

		return strs;

	}

	// 设置右边的值
	public void setRightValue(String curRight) {
		mCurRight = curRight;
	}

	/**
	 * Returns the first index whose element contains key as a substring, or -1 for a null array or
	 * empty key; for arr {"Xa","Yb"} and key "b" the result is 1.
	 */
	public static int indexOfArr(String[] arr, String key) {
		if (arr != null && !TextUtils.isEmpty(key)) {
			for (int i = 0, length = arr.length; i < length; i++) {
				if (arr[i].contains(key)) {
					return i;
				}
			}
		}
		return -1;
	}
}
