/*
 * Shows the doctor chosen in the previous step together with its price, and starts a WeChat
 * payment once the user ticks the payment checkbox and taps pay. The doctor and the department
 * type are read from the hosting PayForQuestionActivity when the view is created. Static fields on
 * that activity carry the payment state: a flag that blocks a second payment and an error code
 * that is reset before each request.
 */
package com.valradex.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.activity.PayForQuestionActivity;
import com.valradex.app.MyVolley;
import com.valradex.bean.PayDocBean;
import com.valradex.widget.CircularNetworkImageView;
import com.valradex.wxapi.WxPayUtil;

public class PayForQuestionFm2 extends Fragment {
    private int departmentType;
    private TextView hname;
    private TextView price;
    private TextView department;
    private TextView dtitle;
    private TextView hName;
    private TextView intro;
    private CheckBox check;
    private PayDocBean docBean;
    private Handler handler;
    private View fragment_pay_doc_pay;
    private CircularNetworkImageView pic;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay_question02, container, false);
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
        // The cast requires a PayForQuestionActivity host; when it returns no doctor, the doctor
        // fields keep their layout contents.
        departmentType = ((PayForQuestionActivity) getActivity()).getDepartmentType();
        docBean = ((PayForQuestionActivity) getActivity()).getPayDoc();

        pic = (CircularNetworkImageView) rootView.findViewById(R.id.pay_doc_image);
        hname = (TextView) rootView.findViewById(R.id.pay_doc_dname);
        price = (TextView) rootView.findViewById(R.id.fragment_pay_price);
        department = (TextView) rootView.findViewById(R.id.pay_doc_department);
        dtitle = (TextView) rootView.findViewById(R.id.pay_doc_dtitle_text);
        hName = (TextView) rootView.findViewById(R.id.pay_doc_hname);
        intro = (TextView) rootView.findViewById(R.id.pay_doc_intro);
        check = (CheckBox) rootView.findViewById(R.id.pay_weixin_check);
        // The listener reads fragment_pay_doc_pay, which is only assigned further down. This works
        // because the listener only runs on later user toggles, not during this method.
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fragment_pay_doc_pay.setBackgroundResource(R.color.colorAccent);
                } else {
                    fragment_pay_doc_pay.setBackgroundResource(R.color.color_9b9b9b);
                }
            }
        });
        if (docBean != null) {
            price.setText("¥" + docBean.getPrice());
            hname.setText(docBean.getName());
            department.setText("");
            dtitle.setText(docBean.getTitle());
            hName.setText(docBean.getHosp_name());
            intro.setText(docBean.getIntro());
            String url = MedUrl.URL_NAMESPACE_IMAGE + "?key="
                    + docBean.getPic() + "&type="
                    + 150 + MedUrl.GET_IMAGE_VERSION_CODE;
            pic.setImageUrl(url, MyVolley.getImageLoader());
        }
        fragment_pay_doc_pay = rootView.findViewById(R.id.fragment_pay_doc_pay);
        fragment_pay_doc_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /**
     * 支付
     */
    private void pay() {
        // Once set by a started payment, the flag makes every later tap show a repeat-payment
        // toast instead of paying again.
        if (PayForQuestionActivity.WxpayForCheckResult) {
            Toast.makeText(getActivity(), "请不要重复支付", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (!check.isChecked()) {
            Toast.makeText(getActivity(), "请选择支付方式", Toast.LENGTH_SHORT).show();
            return;
        }
        if (docBean != null) {
            String price = docBean.getPrice();
            // A null or empty price skips the payment silently and leaves the flag unset.
            if (!TextUtils.isEmpty(price)) {
                PayForQuestionActivity.WxpayForCheckResult = true;
                // A result delivered before this payment (an earlier one, or one in the browser) is not its result.
                PayForQuestionActivity.wxPayErrorCode = -100;
                // The amount is sent in cents as a float string, for example price "12.5" gives
                // 1250.0 and the text "1250.0".
                WxPayUtil.getPrePayIdForConsulting(getActivity(), "" + Float.valueOf(price) * 100, departmentType + "", docBean.getHospitalId(), docBean.getDid());
            }
        }
    }
}
