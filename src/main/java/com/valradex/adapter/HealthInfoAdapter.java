/*
 * Adapts a health-news list whose entries come in two kinds: entries of type 0 show a title,
 * summary and image, and any other type shows an image with a caption. getItemViewType and
 * getViewTypeCount report these two kinds so the list hands back recycled rows of the matching
 * layout. getView either inflates the matching layout or reuses the holder kept in the row's tag,
 * then fills it. Images load by URL through the shared Volley image loader.
 */
package com.valradex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.valradex.R;
import com.valradex.app.MyVolley;
import com.valradex.model.HealthInfos;

/**
 * 健康资讯列表页面Adapter
 * 
 */
public class HealthInfoAdapter extends BaseAdapter {
	private Context context;
	private HealthInfos healthList;
	public static final String TAG = "QuestionListAdapter";

	public HealthInfoAdapter(Context context, HealthInfos healthList) {
		this.context = context;
		this.healthList = healthList;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return healthList.getNews_list().size();
	}

	@Override
	public Object getItem(int position) {
		return healthList.getNews_list().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		HealthInfos.Info info = healthList.getNews_list().get(position);
		// Collapses every nonzero type to 1, so types 1 and 3 both get the ad layout, matching the
		// two kinds reported by getViewTypeCount.
		return info.getType() == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HealthInfos.Info info = healthList.getNews_list().get(position);
		ViewHolderInfo vInfo = null;
		ViewHolderAds vAds = null;
		if (convertView == null) {
			if (info.getType() == 0) { // 资讯部分
				vInfo = new ViewHolderInfo();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.healthinfo_list_item_layout, null);
				vInfo.titleText = (TextView) convertView
						.findViewById(R.id.healthinfo_list_item_title);
				vInfo.summaryText = (TextView) convertView
						.findViewById(R.id.healthinfo_list_item_summary);
				vInfo.dPicImage = (NetworkImageView) convertView
						.findViewById(R.id.healthinfo_list_item_image);
				convertView.setTag(vInfo);
			} else {
				vAds = new ViewHolderAds();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.healthinfo_list_item_ads_layout, null);
				vAds.dPicImage = (NetworkImageView) convertView
						.findViewById(R.id.healthinfo_list_item_image);
				vAds.titleText = (TextView) convertView
						.findViewById(R.id.healthinfo_list_item_image_title);
				convertView.setTag(vAds);
			}
		} else {
			// If the recycled row's tag is not the holder class this entry needs, the cast throws
			// and the row is returned as it was, without new text or image.
			try {
				if (info.getType() == 0) {
					vInfo = (ViewHolderInfo) convertView.getTag();
				} else {
					vAds = (ViewHolderAds) convertView.getTag();
				}
			} catch (Exception e) {
				return convertView;
			}
		}
		String imageUrl = "";
		if (info.getType() == 0) {
			vInfo.titleText.setText(info.getTitle());
			vInfo.summaryText.setText(info.getSummary());
			imageUrl = info.getImg();
			// An empty or null URL gets the unsupport drawable instead of a network load; the ad
			// branch below does the same.
			if (!TextUtils.isEmpty(imageUrl)) {
				vInfo.dPicImage.setImageUrl(imageUrl,
						MyVolley.getImageLoader());
			} else {
				vInfo.dPicImage.setImageDrawable(context
						.getResources().getDrawable(R.drawable.unsupport));
			}
		} else {
			imageUrl = info.getImg();
			vAds.titleText.setText(info.getTitle());
			if (!TextUtils.isEmpty(imageUrl)) {
				vAds.dPicImage.setImageUrl(imageUrl,
						MyVolley.getImageLoader());
			} else {
				vAds.dPicImage.setImageDrawable(context
						.getResources().getDrawable(R.drawable.unsupport));
			}
		}
		return convertView;
	}

	/**
	 * Holds the three views of a type-0 row so reuse skips repeated findViewById lookups.
	 */
	class ViewHolderInfo {
		TextView titleText;
		TextView summaryText;
		NetworkImageView dPicImage;
	}

	class ViewHolderAds {
		TextView titleText;
		NetworkImageView dPicImage;
	}
}
