package com.valradex.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valradex.R;
import com.valradex.activity.BookingListActivity;
import com.valradex.activity.ContainingBoxActivity;
import com.valradex.activity.LoginActivity;
import com.valradex.activity.MedMainActivity;
import com.valradex.activity.OrderFormActivity;
import com.valradex.activity.PayConsultationActivity;
import com.valradex.activity.SettingAcitvity;
import com.valradex.activity.UserInfoSetting;
import com.valradex.bean.Login;
import com.valradex.bean.LoginResult;
import com.valradex.bean.Pipe;
import com.valradex.bean.ResponseBean;
import com.valradex.business.HttpBusiness;
import com.valradex.hichat.HiChatSdk;
import com.valradex.hichat.util.MLog;
import com.valradex.preference.MedPreference;
import com.valradex.view.ProgressLoading;

/**
 * Account tab: who is logged in (WeChat name and picture, or the account name), and the entries
 * to the user's own screens: nickname and password, orders, paid consultations, favourites,
 * bookings and settings. Entries that need a user open the login screen while nobody is logged
 * in.
 */
public class MainAccountFragment extends Fragment implements View.OnClickListener, Pipe {

    /** Result code of UserRegisterActivity, with the new "username" and "pwd". */
    private static final int RESULT_REGISTERED = 2;
    private static final int CHANGE_NAME = 1;
    private static final int CHANGE_PWD = 2;

    private ImageView avatar;
    private TextView name;
    private String loginUserName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_account, container, false);
        avatar = (ImageView) view.findViewById(R.id.main_account_avatar);
        name = (TextView) view.findViewById(R.id.main_account_name);
        int[] entries = {R.id.main_account_header, R.id.main_account_nickname, R.id.main_account_password,
                R.id.main_account_orders, R.id.main_account_consultations, R.id.main_account_containing,
                R.id.main_account_bookings, R.id.main_account_setting};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showUser();
        }
    }

    private void showUser() {
        if (MedPreference.getWxFlag(getActivity())) {
            name.setText(MedPreference.getWxName(getActivity()));
            String avatarUrl = MedPreference.getWxAvatarUrl(getActivity());
            if (!TextUtils.isEmpty(avatarUrl)) {
                Glide.with(this).load(avatarUrl).into(avatar);
            }
        } else if (hasAccount()) {
            name.setText(MedPreference.getMedUsername(getActivity()));
            avatar.setImageResource(R.drawable.screens_avatar_default);
        } else {
            name.setText(R.string.main_account_login);
            avatar.setImageResource(R.drawable.screens_avatar_default);
        }
    }

    /** A registered account (name and password), as opposed to a guest user id. */
    private boolean hasAccount() {
        return MedPreference.getMedUserId(getActivity()) > 0 && !TextUtils.isEmpty(MedPreference.getMedUsername(getActivity()));
    }

    private boolean hasUser() {
        return MedPreference.getMedUserId(getActivity()) > 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_account_header:
                if (!hasAccount() && !MedPreference.getWxFlag(getActivity())) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.main_account_nickname:
                startUserInfoSetting(CHANGE_NAME);
                break;
            case R.id.main_account_password:
                startUserInfoSetting(CHANGE_PWD);
                break;
            case R.id.main_account_orders:
                startForUser(OrderFormActivity.class);
                break;
            case R.id.main_account_consultations:
                startForUser(PayConsultationActivity.class);
                break;
            case R.id.main_account_containing:
                startForUser(ContainingBoxActivity.class);
                break;
            case R.id.main_account_bookings:
                startForUser(BookingListActivity.class);
                break;
            case R.id.main_account_setting:
                startActivity(new Intent(getActivity(), SettingAcitvity.class));
                break;
            default:
                break;
        }
    }

    private void startForUser(Class<?> screen) {
        if (hasUser()) {
            startActivity(new Intent(getActivity(), screen));
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /** Nickname and password belong to an account, so they need a login with name and password. */
    private void startUserInfoSetting(int changeType) {
        if (!hasAccount()) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        Intent intent = new Intent(getActivity(), UserInfoSetting.class);
        intent.putExtra("changeType", changeType);
        intent.putExtra("userName", MedPreference.getMedUsername(getActivity()));
        if (changeType == CHANGE_NAME) {
            intent.putExtra("value", name.getText().toString());
        }
        startActivity(intent);
    }

    /**
     * MedMainActivity passes on the result of the register screen it started from its title bar:
     * the new account is logged in at once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_REGISTERED && data != null) {
            String username = data.getStringExtra("username");
            String pwd = data.getStringExtra("pwd");
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
                Login bean = new Login();
                bean.setUsername(username);
                bean.setPassword(pwd);
                loginUserName = username;
                HttpBusiness.getInstance().request(getActivity(), bean, this);
                ProgressLoading.showProgressDlg("", getActivity());
            }
        }
    }

    @Override
    public void complete(ResponseBean responseBean) {
        ProgressLoading.stopProgressDlg();
        if (getActivity() == null) {
            return;
        }
        if (responseBean.isResult() && ((LoginResult) responseBean).getMsg() != null) {
            LoginResult result = (LoginResult) responseBean;
            // The same stored state as a login on the login screen.
            MedPreference.setMedUserId(getActivity(), Integer.valueOf(result.getMsg()));
            MedPreference.setMedUsername(getActivity(), loginUserName);
            MedPreference.setVipUser(getActivity(), true);
            MedPreference.setSwtUserId(getActivity(), Integer.valueOf(result.getSwtuid()));
            HiChatSdk.logIn(result.getMsg());
            showUser();
            if (getActivity() instanceof MedMainActivity) {
                ((MedMainActivity) getActivity()).hideRegBtn();
            }
        } else {
            Toast.makeText(getActivity(), responseBean.errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void completeFailed(String error) {
        ProgressLoading.stopProgressDlg();
        MLog.info("MainAccountFragment login failed " + error);
        if (getActivity() != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public ResponseBean getResultClass(int switchType) {
        return new LoginResult();
    }
}
