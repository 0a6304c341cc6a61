/*
 * Lets the user pick a city and a sub-city, and hands the pick back to the caller as an activity
 * result. onCreate wires up the ValuePicker, shows the stored MedPreference address in the GPS
 * text view, and passes a preselection from the "currCity" extra to the picker. onClick ends the
 * screen in three ways: back finishes with no result; a picker click returns the picker's values
 * when both sides have one; a GPS text click looks the stored address up through the picker and
 * returns what it finds. Every result uses the same four extras: city, cityCode, cityChild and
 * cityChildCode.
 */
package com.valradex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.githang.statusbar.StatusBarCompat;
import com.valradex.R;
import com.valradex.chosecity.ValuePicker;
import com.valradex.preference.MedPreference;

public class ChoseCityActivity extends BaseActivity implements View.OnClickListener{
    /*
       地点选择的activity
     */
    private ValuePicker valuePicker;
    private ImageView back;        //返回
    private TextView GPSLocationTv;    //GPS定位的城市
    /**
     * These hold the two-character prefixes of the two words in the "currCity" extra. They stay
     * null unless that extra splits into exactly two words.
     */
    private String currCity,currCity2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_select);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.toolbar_child_bg_color),true);
        valuePicker = (ValuePicker)findViewById(R.id.vpTest);
        valuePicker.setOnClickListener(this);

        back = (ImageView)findViewById(R.id.toolbar_back);
        GPSLocationTv = (TextView)findViewById(R.id.GPSLocation_textview);
        GPSLocationTv.setOnClickListener(this);
        back.setOnClickListener(this);
        // The picker receives the activity before initialize is called.
        valuePicker.setActivity(this);
        valuePicker.initialize(getApplicationContext());

        String addrDetail = MedPreference.getAddrDetail(this);
        if (!TextUtils.isEmpty(addrDetail)) {
            // The stored address is a comma-separated record. Only records with at least seven
            // fields are shown, as field 6 and field 5 joined by a space.
            String[] addrArry = addrDetail.split(",");
            if (addrArry.length > 6) {
                String new_addr = addrArry[6];
                String city = addrArry[5];
                // When field 6 contains any of these four names, field 4 replaces field 5 as the
                // second word. The GPS click branch applies the same rule before its lookup.
                if (new_addr.contains("北京")
                        || new_addr.contains("上海")
                        || new_addr.contains("天津")
                        || new_addr.contains("重庆")) {
                    city = addrArry[4];
                }
                GPSLocationTv.setText(new_addr + " " + city);
            }
        }

        /*
          显示当前所在的城市
         */
        String stringExtra = getIntent().getStringExtra("currCity");
        if (stringExtra != null){
            String []currCitys = stringExtra.split(" ");
            // Example: "Xxxx Yyy" splits into two words of length 4 and 3, giving "Xx" and "Yy". A
            // single word, three words or a one-character word leaves the picker with no
            // preselection.
            if (currCitys.length==2 && (currCitys[0].length()>=2) && (currCitys[1].length()>=2)){
                currCity = currCitys[0].substring(0,2);
                currCity2 = currCitys[1].substring(0,2);
                valuePicker.setCurrCity(currCity,currCity2);
            }
        }
    }


    /**
     * 获得地点
     */
    public void getcity() {
        Intent intent = new Intent();
        // Element 0 of each picker side goes under city or cityChild, and element 1 goes under
        // cityCode or cityChildCode; then the screen closes with RESULT_OK.
        intent.putExtra("city", valuePicker.getLeftVaue()[0]);
        intent.putExtra("cityCode", valuePicker.getLeftVaue()[1]);
        intent.putExtra("cityChild", valuePicker.getRightValue()[0]);
        intent.putExtra("cityChildCode", valuePicker.getRightValue()[1]);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.vpTest:
                // A result is returned only when both sides of the picker have a value; otherwise
                // the click is ignored and the screen stays open.
                if (valuePicker.getLeftVaue() != null && valuePicker.getRightValue() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("city", valuePicker.getLeftVaue()[0]);
                    intent.putExtra("cityCode", valuePicker.getLeftVaue()[1]);
                    intent.putExtra("cityChild", valuePicker.getRightValue()[0]);
                    intent.putExtra("cityChildCode", valuePicker.getRightValue()[1]);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.GPSLocation_textview:
                String addrDetail = MedPreference.getAddrDetail(this);
                if (!TextUtils.isEmpty(addrDetail)) {
                    String[] addrArry = addrDetail.split(",");
                    if (addrArry.length > 6) {
                        String new_addr = addrArry[6];
                        String city = addrArry[5];
                        if (new_addr.contains("北京")
                                || new_addr.contains("上海")
                                || new_addr.contains("天津")
                                || new_addr.contains("重庆")) {
                            city = addrArry[4];
                        }
                       // The picker maps the two address words to a four-element array of city,
                       // code, child and child code. Any other shape sets no result, but the
                       // screen still finishes, so the caller sees the default canceled result.
                       String [] strings = valuePicker.getCurrCityCode(new_addr,city);
                        if (strings != null && strings.length==4){
                                Intent intent = new Intent();
                                intent.putExtra("city", strings[0]);
                                intent.putExtra("cityCode", strings[1]);
                                intent.putExtra("cityChild", strings[2]);
                                intent.putExtra("cityChildCode", strings[3]);
                                setResult(RESULT_OK, intent);
                            }
                        finish();
                    } else {
                        // This is shown when the stored address has fewer than seven fields. An
                        // empty stored address makes the click do nothing at all.
                        Toast.makeText(this, "获取定位城市ID有误,请选择城市", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }
}
