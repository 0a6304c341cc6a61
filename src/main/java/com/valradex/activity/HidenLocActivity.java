/*
 * Lets the user choose or type a location string and store it in preferences as a mock address, or
 * switch back to the real location. On create it wires the views and starts a POST request for the
 * address list; the response fills the spinner with "city-city2" labels. Picking an entry copies
 * its gps value into the edit box. The set button saves the box text and turns the mock flag on,
 * and the reset button turns it off.
 */
package com.valradex.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.githang.statusbar.StatusBarCompat;
import com.valradex.Data.MedUrl;
import com.valradex.R;
import com.valradex.app.MyVolley;
import com.valradex.hichat.util.MLog;
import com.valradex.https.GeneralPostRequest;
import com.valradex.model.HidenLocAddrs;
import com.valradex.model.HidenLocAddrsItem;
import com.valradex.preference.MedPreference;
import com.valradex.utils.JsonUtil;

import java.util.HashMap;

public class HidenLocActivity extends BaseActivity implements View.OnClickListener {

    private EditText hidenLocEdit;
    private Switch editAddrSwitch;
    private Spinner hidenLocSpinner;
    /**
     * Parsed server response. The spinner's positions index its getData() list, so it must stay
     * the list the adapter was built from.
     */
    private HidenLocAddrs hidenLocAddrs;
    private Button setMockLocBtn,resetLocBtn;
    private boolean editAddrUseFlag;
    private String addrMockString;
    /**
     * Spinner labels, built in the same order as hidenLocAddrs.getData(), so label i describes
     * entry i.
     */
    private String[] addrs;
    private ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiden_loc);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.toolbar_child_bg_color), true);
        back = (ImageView) findViewById(R.id.toolbar_back);
        back.setOnClickListener(this);

        hidenLocEdit = (EditText)findViewById(R.id.hiden_loc_editText);
        editAddrSwitch = (Switch)findViewById(R.id.hiden_loc_switch);
        editAddrSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editAddrUseFlag = isChecked;
            }
        });
        // The request runs asynchronously, so its callback reaches hidenLocSpinner only after this
        // method has assigned it on the next lines.
        loadingHidenLocData();
        hidenLocSpinner = (Spinner)findViewById(R.id.hiden_loc_spinner);
        hidenLocSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into the data list because addrs was filled index by
                // index. Choosing the third label (position 2) puts the gps of getData().get(2)
                // into the edit box.
                addrMockString=hidenLocAddrs.getData().get(position).getGps();
                hidenLocEdit.setText(addrMockString);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        setMockLocBtn =(Button) findViewById(R.id.set_mock_loc_btn);
        setMockLocBtn.setOnClickListener(this);

        resetLocBtn = (Button)findViewById(R.id.reset_loc_btn);
        resetLocBtn.setOnClickListener(this);
    }

    private void loadingHidenLocData(){
        // The endpoint is built by joining MedUrl constants. The request sends an empty parameter
        // map.
        String request2url = MedUrl.URL_NAMESPACE + MedUrl.URL_POST + MedUrl.REQUEST_LOADINGHIDENLOC + MedUrl.GET_IMAGE_VERSION_CODE;

        HashMap<String, String> param2 = new HashMap<String, String>();
        RequestQueue mRequestQueue= MyVolley.getRequestQueue();
        Request request = new GeneralPostRequest(HidenLocActivity.this, request2url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String json = response.toString();
                        MLog.info("loadingHidenLocData:" + json);
                        hidenLocAddrs = JsonUtil.parseHidenLocAddrsFromJson(json);
                        // Sizes the label array from the parsed list. An empty list gives an empty
                        // spinner, and onItemSelected is then never called.
                        int addrLength = hidenLocAddrs.getData().size();
                        addrs = new String[addrLength];
                        for (int i = 0; i < addrLength; i++) {
                            // Each label joins the two name fields with a hyphen.
                            addrs[i] = hidenLocAddrs.getData().get(i).getCityname()+"-"+hidenLocAddrs.getData().get(i).getCity2name();
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(HidenLocActivity.this,
                                android.R.layout.simple_spinner_dropdown_item, addrs);
                        hidenLocSpinner.setAdapter(adapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MLog.info("loadingHidenLocData error:" + error);
                // On failure hidenLocAddrs and the spinner adapter stay unset, so no selection can
                // happen. The user can still type a value and save it.
                Toast.makeText(HidenLocActivity.this, "位置列表加载失败", Toast.LENGTH_SHORT).show();
            }
        }, param2);
        // Tags the request with this activity so the queue can cancel it by that tag.
        request.setTag(this);
        mRequestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.set_mock_loc_btn:
                // Saves whatever the edit box holds, including hand-edited or empty text, not just
                // the spinner's gps value.
                addrMockString=hidenLocEdit.getText().toString();
                MedPreference.setAddrMockDetail(this, addrMockString);
                MedPreference.setAddrMockDetailUseFlag(this, true);
                Toast.makeText(this, "使用虚拟位置信息",Toast.LENGTH_SHORT).show();
                break;
            case R.id.reset_loc_btn:
                // Only the use flag is cleared. The stored address detail stays, so pressing set
                // again reuses whatever is in the box.
                MedPreference.setAddrMockDetailUseFlag(this, false);
                Toast.makeText(this, "使用真实位置信息",Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
