/*
 * Shows the doctor and advertisement rows supplied by the hosting PayForQuestionActivity and lets
 * the user pick one doctor before moving on. A single selected position, checkIndex, is shared by
 * the row click listener, each row's checkbox, the adapter's binding and the next button, and
 * every selection change rebinds the whole list. Advertisement rows open their article in
 * X5BrowserActivity instead of being selected. On next, a doctor whose price is zero or less ends
 * the activity with that doctor's hospital as the result. A paid doctor is handed back through the
 * handler from setHandler, so it must be set before the user taps next.
 */
package com.valradex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.activity.PayForQuestionActivity;
import com.valradex.activity.X5BrowserActivity;
import com.valradex.app.MyVolley;
import com.valradex.bean.PayDocBean;
import com.valradex.utils.MixPanelUtil;
import com.valradex.widget.CircularNetworkImageView;

import java.util.ArrayList;

public class PayForQuestionFm1 extends Fragment {
    private ArrayList<PayDocBean> docs;
    /**
     * Position of the selected doctor row in docs, or -1 when nothing is selected; only one row
     * can be selected at a time.
     */
    private int checkIndex = -1;
    /**
     * Stays null until setHandler is called; while null, tapping next on a paid doctor has no
     * effect.
     */
    private Handler handler;
    private ListView docListView;
    private ListAdapter adapter;
    private View fragmentPayDocNext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay_question01, container, false);
        initView(rootView);
        return rootView;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView(View rootView) {
        // The cast requires the hosting activity to be a PayForQuestionActivity, and every
        // position used below indexes this list.
        docs = ((PayForQuestionActivity) getActivity()).getDocs();

        docListView = ((ListView) rootView.findViewById(R.id.fragment_pay_doc_list));
        TextView fragmentPayDoctint = (TextView) rootView.findViewById(R.id.fragment_pay_doctint);

        fragmentPayDocNext = rootView.findViewById(R.id.fragment_pay_doc_next);


        // With an empty list only the hint text is shown, and neither the list listeners nor the
        // next button listener are attached.
        if (docs.size() == 0) {
            fragmentPayDoctint.setVisibility(View.VISIBLE);
            fragmentPayDocNext.setVisibility(View.GONE);
            docListView.setVisibility(View.GONE);
        } else {
            fragmentPayDoctint.setVisibility(View.GONE);
            fragmentPayDocNext.setVisibility(View.VISIBLE);
            docListView.setVisibility(View.VISIBLE);
            docListView = ((ListView) rootView.findViewById(R.id.fragment_pay_doc_list));
            adapter = new ListAdapter();
            docListView.setAdapter(adapter);
            docListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only type 0 rows are doctors that can be selected; any other type is treated
                    // as an advertisement whose url is opened and tracked.
                    if (docs.get(position).getType() == 0) {
                    /*
                    选中之后
                     */
                        checkIndex = position;
                        // Rebinding the rows makes getView tick only the newly selected position
                        // and untick the one chosen before.
                        adapter.notifyDataSetChanged();
                        if (checkIndex >= 0) {
                            // The next button's background marks whether a doctor is selected:
                            // accent colour when one is, grey when none is.
                            fragmentPayDocNext.setBackgroundResource(R.color.colorAccent);
                        } else {
                            fragmentPayDocNext.setBackgroundResource(R.color.color_9b9b9b);
                        }
                    } else {
                        Intent answer_intent = new Intent(getActivity(), X5BrowserActivity.class);
                        answer_intent.putExtra("html5url", docs.get(position).getUrl());
                        answer_intent.putExtra("ads_article", true);
                        startActivity(answer_intent);
                        MixPanelUtil.getInstance(getActivity()).track("跳转广告文章页");
                    }
                }
            });


            fragmentPayDocNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a selection the user only gets a toast asking them to choose a
                    // doctor.
                    if (checkIndex >= 0) {
                        PayDocBean selectedDoc = docs.get(checkIndex);
                        // The price string is parsed as a float, so a value such as "0" or "0.00"
                        // takes the no-payment path, while a non-numeric string throws
                        // NumberFormatException.
                        if (Float.valueOf(selectedDoc.getPrice()) <= 0) {
                            Toast.makeText(getActivity(), "无需支付", Toast.LENGTH_SHORT).show();
                            Intent data = new Intent();
                            data.putExtra("hid", selectedDoc.getHospitalId());
                            data.putExtra("hname", selectedDoc.getHosp_name());
                            // Returns the chosen doctor's hospital id and name to the caller, then
                            // closes the activity.
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        } else {
                            if (handler != null) {
                                // The static field is written before the message is sent, so
                                // whatever handles message 2 can read which doctor was chosen.
                                PayForQuestionActivity.checkIndex = checkIndex;
                                handler.sendEmptyMessage(2);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "请选择医生", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Binds the docs list with two row layouts, chosen by each bean's type: doctor rows with a
     * checkbox and advertisement rows showing one image.
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return docs.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // The list view recycles rows per view type, and these two counts mean getType must
            // return 0 or 1 for every bean.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return docs.get(position).getType();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PayDocBean doc = docs.get(position);
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered, and recycled views come
            // from the same view type, so the tag already holds the matching holder.
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    viewHolder = new ViewDocHolder();
                    convertView = inflater.inflate(R.layout.item_pay_doc, null);
                    ((ViewDocHolder) viewHolder).pic = (com.valradex.widget.CircularNetworkImageView) convertView.findViewById(R.id.pay_doc_image);
                    ((ViewDocHolder) viewHolder).hname = (TextView) convertView.findViewById(R.id.pay_doc_dname);
                    ((ViewDocHolder) viewHolder).department = (TextView) convertView.findViewById(R.id.pay_doc_department);
                    ((ViewDocHolder) viewHolder).dtitle = (TextView) convertView.findViewById(R.id.pay_doc_dtitle_text);
                    ((ViewDocHolder) viewHolder).hName = (TextView) convertView.findViewById(R.id.pay_doc_hname);
                    ((ViewDocHolder) viewHolder).intro = (TextView) convertView.findViewById(R.id.pay_doc_intro);
                    ((ViewDocHolder) viewHolder).price = (TextView) convertView.findViewById(R.id.pay_doc_price);
                    ((ViewDocHolder) viewHolder).check = (CheckBox) convertView.findViewById(R.id.pay_doc_check);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = new ViewAdsHolder();
                    convertView = inflater.inflate(R.layout.item_pay_ads, null);
                    ((ViewAdsHolder) viewHolder).adsImg = (ImageView) convertView.findViewById(R.id.ads_image);
                    convertView.setTag(viewHolder);
                }
            }
            if (getItemViewType(position) == 0) {
                viewHolder = (ViewDocHolder) convertView.getTag();
                ((ViewDocHolder) viewHolder).hname.setText(doc.getName());
                ((ViewDocHolder) viewHolder).department.setText("");
                ((ViewDocHolder) viewHolder).dtitle.setText(doc.getTitle());
                ((ViewDocHolder) viewHolder).hName.setText(doc.getHosp_name());
                ((ViewDocHolder) viewHolder).intro.setText(doc.getIntro());
                ((ViewDocHolder) viewHolder).price.setText(doc.getPrice() + " 元");
                ((ViewDocHolder) viewHolder).check.setOnCheckedChangeListener(null);
                if (checkIndex == position) {
                    ((ViewDocHolder) viewHolder).check.setChecked(true);
                } else {
                    ((ViewDocHolder) viewHolder).check.setChecked(false);
                }
                ((ViewDocHolder) viewHolder).check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Ticking a row makes it the only selection, and unticking it clears the
                        // selection to -1.
                        if (isChecked) {
                            checkIndex = position;
                        } else {
                            checkIndex = -1;
                        }
                        adapter.notifyDataSetChanged();
                        if (checkIndex >= 0) {
                            fragmentPayDocNext.setBackgroundResource(R.color.colorAccent);
                        } else {
                            fragmentPayDocNext.setBackgroundResource(R.color.color_9b9b9b);
                        }
                    }
                });
                // Builds the avatar url from the bean's picture key, for example key abc gives the
                // image namespace followed by ?key=abc&type=150 and then the version code.
                String url = MedUrl.URL_NAMESPACE_IMAGE + "?key="
                        + doc.getPic() + "&type="
                        + 150 + MedUrl.GET_IMAGE_VERSION_CODE;
                ((ViewDocHolder) viewHolder).pic.setImageUrl(url, MyVolley.getImageLoader());
            } else {
                viewHolder = (ViewAdsHolder) convertView.getTag();
                // Advertisement images bypass Glide's memory cache but are kept in its disk cache.
                Glide.with(getActivity()).load(docs.get(position).getImg())
                        .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((ViewAdsHolder) viewHolder).adsImg);
            }
            return convertView;
        }

        /**
         * Empty base type, so one variable can hold either holder kind.
         */
        private class ViewHolder {
        }

        private class ViewDocHolder extends ViewHolder {
            CircularNetworkImageView pic;
            TextView hname;
            TextView department;
            TextView dtitle;
            TextView hName;
            TextView intro;
            TextView price;
            CheckBox check;
        }

        private class ViewAdsHolder extends ViewHolder {
            ImageView adsImg;
        }
    }
}
