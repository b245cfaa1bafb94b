/*
 * Shows one of two panels chosen by the shared Currency.TYPE_MY value: an about panel with fixed
 * site text, the app version and the update state, or a repair form. The form's address comes back
 * from RepairAddressActivity through onActivityResult, which fills addressLatLng and the address
 * text. postRepairAddress then checks the form, turns it into JSON with Gson, sends it through
 * NewHttpUtils and reports the outcome with toasts. Layout clicks call getRepairAddress,
 * postRepairAddress and requestUpdate, and the last one calls through the FunctionActivity
 * reference taken when this activity was built.
 */
package com.sytetor.anbattery;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.sytetor.anbattery.entity.EditResultBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AboutInformationActivity extends BaseActivity {
    private TextView text_weburl, textView_title;
    private LinearLayout lin_about_repair, lin_about_msg;
    private TextView text_varsionumber, repair_text_addr, text_varsion_update;
    private EditText repair_edit_name, repair_edit_user, repair_edit_tell;
    /**
     * Read once when this activity is constructed, so later changes to FunctionActivity.instance
     * are not seen here; requestUpdate calls initUpdate through this reference.
     */
    FunctionActivity activity = FunctionActivity.instance;
    /**
     * Stays null until the picker returns a location, and postRepairAddress refuses to send while
     * it is null.
     */
    LatLng addressLatLng;
    String repairAddress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        textView_title = (TextView) findViewById(R.id.aabattery_title);
        ImageView imageView_right_title = (ImageView) findViewById(R.id.aabattery_right_title);
        imageView_right_title.setVisibility(View.GONE);
        ImageView imageView_finish = (ImageView) findViewById(R.id.aabattery_finish);
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        text_weburl = (TextView) findViewById(R.id.text_weburl);
        text_weburl.setText("www.vendor-site.example");

        text_varsionumber = (TextView) findViewById(R.id.text_varsionumber);
        text_varsionumber.setText(Currency.APP_VERSION);
        lin_about_repair = (LinearLayout) findViewById(R.id.lin_about_repair);
        lin_about_msg = (LinearLayout) findViewById(R.id.lin_about_msg);
        text_varsion_update = (TextView) findViewById(R.id.text_varsion_update);
        text_varsion_update.setText(Currency.UPLOAD_ATATE);

        repair_text_addr = (TextView) findViewById(R.id.repair_text_addr);
        repair_edit_name = (EditText) findViewById(R.id.repair_edit_name);
        repair_edit_user = (EditText) findViewById(R.id.repair_edit_user);
        repair_edit_tell = (EditText) findViewById(R.id.repair_edit_tell);

        // Zero selects the about panel under a fixed title; any other value shows the repair form
        // under the func_mdxx title and hides the about panel.
        if (Currency.TYPE_MY == 0) {
            textView_title.setText("关于“安力电”");
            lin_about_repair.setVisibility(View.GONE);
            lin_about_msg.setVisibility(View.VISIBLE);

        } else {
            textView_title.setText(R.string.func_mdxx);
            lin_about_repair.setVisibility(View.VISIBLE);
            lin_about_msg.setVisibility(View.GONE);
        }

    }

    public void getRepairAddress(View view) {
        // Clears the shared flag before the picker opens; request code 0 is the one
        // onActivityResult matches.
        Currency.QUERRY_REPAIR = false;

        startActivityForResult(new Intent(AboutInformationActivity.this, RepairAddressActivity.class), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the address picker, which returns a double array "lat" holding
        // latitude then longitude, and "add" with the address text; for example {31.2, 121.5}
        // becomes LatLng(31.2, 121.5).
        if (requestCode == 0) {
            // If the picker comes back without an Intent or with a shorter array, the exception is
            // caught and printed, and the earlier address and coordinates stay in place.
            try {
                double[] myLatLng = data.getDoubleArrayExtra("lat");
                addressLatLng = new LatLng(myLatLng[0], myLatLng[1]);
                repair_text_addr.setText(data.getStringExtra("add"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void postRepairAddress(View view) {
        // The address text, its coordinates, the repair name and the phone must all be present;
        // otherwise only the about_xxyw toast is shown and nothing is sent.
        if (!repair_text_addr.getText().toString().isEmpty() && addressLatLng != null &&
                !repair_edit_name.getText().toString().isEmpty() && !repair_edit_tell.getText().toString().isEmpty()) {

            Map<Object, Object> map = new HashMap<>();
            // The body is a flat JSON object with a fixed remark of 1, and longitude and latitude
            // are sent as separate numbers taken from addressLatLng.
            map.put("remark", 1);
            map.put("repairName", repair_edit_name.getText().toString());
            map.put("lon", addressLatLng.longitude);
            map.put("lat", addressLatLng.latitude);
            map.put("address", repair_text_addr.getText().toString());
            map.put("telephone", repair_edit_tell.getText().toString());
            Gson gson = new Gson();
            String json = gson.toJson(map);

            NewHttpUtils.postRepair(json, this, new ResponseCallback() {
                @Override
                public void TaskCallBack(Object message) {
                    // The message is cast to EditResultBean. Either a success flag or a meta
                    // message of "200" counts as submitted; anything else shows the same failure
                    // toast as a failed request.
                    EditResultBean bean = (EditResultBean) message;
                    if (bean.getMeta().isSuccess() || bean.getMeta().getMessage().equals("200")) {
                        ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.about_tjcg));
                    } else {
                        ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.about_tjsb));
                    }
                }

                @Override
                public void FailCallBack(Object message) {
                    ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.about_tjsb));
                }
            });
        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.about_xxyw));
        }
    }

    public void requestUpdate(View view) {
        // Set before initUpdate is called and reset to false in onDestroy.
        Currency.REQUEST_UPDATE = true;
        activity.initUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the FunctionActivity reference so that this destroyed activity no longer holds it.
        if (activity != null) {
            activity = null;
        }
        Currency.REQUEST_UPDATE = false;
    }
}
