/*
 * Shows the service provider's details for the logged-in user and lets the user call its phone
 * number. Each onResume makes a new DataRequestHelper, asks for the provider by user id and
 * attaches a view whose showData fills the four text fields. onPause stops the helper, and the
 * back icon completes it before finishing. callNumber reads the number shown on screen, so it can
 * call only after the data has arrived.
 */
package com.sytetor.anbattery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.anbattery.entity.BaseEntity;
import com.sytetor.anbattery.entity.Content;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.UserProviderBean;
import com.sytetor.anbattery.presenter.DataRequestHelper;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.ToastUtil;
import com.sytetor.anbattery.view.MvpView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务商信息
 */
public class ProviderInformationActivity extends BaseActivity {
    /**
     * Looked up in initView and written only by showData; until then they show whatever the layout
     * gives them.
     */
    private TextView pro_text_servicelocation;
    private TextView pro_text_conpeople;
    private TextView pro_text_servicewname;
    private TextView pro_text_tellnumber;
    /**
     * Created anew in every onResume while login data exists and stopped in onPause. The back icon
     * completes it and sets it to null.
     */
    DataRequestHelper dataRequestHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider);
        TextView title= (TextView) findViewById(R.id.aabattery_title);
        title.setText(R.string.pro_fwsxx);
        ImageView imageView_right= (ImageView) findViewById(R.id.aabattery_right_title);
        imageView_right.setVisibility(View.GONE);
        ImageView imageView_finish= (ImageView) findViewById(R.id.aabattery_finish);
        // Must run before onResume, whose callback writes into these views.
        initView();
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completes the helper and drops the reference so that no further results reach
                // this finishing screen.
                if (dataRequestHelper != null) {
                    dataRequestHelper.onComplete();
                    dataRequestHelper = null;
                }
                finish();
            }
        });
    }

    private void initView() {
        pro_text_servicelocation= (TextView) findViewById(R.id.pro_text_servicelocation);
        pro_text_conpeople= (TextView) findViewById(R.id.pro_text_conpeople);
        pro_text_servicewname= (TextView) findViewById(R.id.pro_text_servicewname);
        pro_text_tellnumber= (TextView) findViewById(R.id.pro_text_tellnumber);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without login data no request is made and the fields stay empty.
        if (Currency.myLoginDataBean != null) {
            dataRequestHelper = new DataRequestHelper(this);
            // The helper is started, the request {"id": user_id} is issued, and then the view is
            // attached to receive the result.
            dataRequestHelper.onCreate();
            Map<Object, Object> map = new HashMap<>();
            map.put("id", Currency.myLoginDataBean.getData().getUser_id());
            dataRequestHelper.finProviderInformation(new Gson().toJson(map));
            dataRequestHelper.attachView(new MvpView() {
                @Override
                public void showLoading() {
                }

                @Override
                public void hideLoading() {
                }
                @Override
                public void showData(BaseEntity data) {
                    if (data != null){
                        try {
                            // A wrong entity type or a null nested getData throws here; the
                            // exception is caught and printed, and the fields keep their old text.
                            UserProviderBean userProviderBean = (UserProviderBean) data;
                            pro_text_conpeople.setText(userProviderBean.getData().getUsername());
                            pro_text_servicewname.setText(userProviderBean.getData().getLinkman());
                            pro_text_tellnumber.setText(userProviderBean.getData().getTelephone());
                            pro_text_servicelocation.setText(userProviderBean.getData().getAddress());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                // List, track, failure and error callbacks are empty, so a failed lookup shows
                // nothing to the user.
                @Override
                public void showList(List<LocationListBean> data) {

                }

                @Override
                public void showTrackList(List<Content> data) {

                }

                @Override
                public void showFilureMessage(String message) {

                }

                @Override
                public void showErrorMessage() {

                }
            });

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume creates a new helper and asks again, so this one's requests stop here.
        if (dataRequestHelper != null) {
            dataRequestHelper.onStop();
        }
    }

    /**
     * 拨打电话
     * @param view
     */
    public void callNumber(View view) {
        // Fewer than 8 characters, including the empty field before data arrives, gives the
        // about_hmyw toast instead of a call.
        if (pro_text_tellnumber.getText().length()<8){
            ToastUtil.showToast(getApplicationContext(),getResources().getString(R.string.about_hmyw));
        }else {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + pro_text_tellnumber.getText().toString()));
            // Without the CALL_PHONE permission it only asks for it, with request code 0, so no
            // call is placed on this press.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, 0);
            } else {
                startActivity(intent);
            }
        }
    }
}
