/*
 * Login screen. On start it asks for location, storage, phone, call and camera permissions, and
 * fills the user name, password and remember box from shared preferences. The login button sends
 * the typed credentials, and the text_expres link sends a fixed account read from string
 * resources. login posts them as JSON through the DataRequestHelper created in onResume, and the
 * attached MvpView handles the answer. On success it stores the LoginDataBean in Currency, saves
 * or clears the remembered credentials, opens FunctionActivity and closes this screen.
 */
package com.sytetor.anbattery;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sytetor.anbattery.entity.BaseEntity;
import com.sytetor.anbattery.entity.Content;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.LoginDataBean;
import com.sytetor.anbattery.presenter.DataRequestHelper;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.DialogHelper;
import com.sytetor.anbattery.util.SharePreferenceHelper;
import com.sytetor.anbattery.util.ToastUtil;
import com.sytetor.anbattery.view.MvpView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main Activity logic
 */
public class MainActivity extends BaseActivity {

    private EditText editText_user, editText_pass;
    private TextView text_expres;
    private Button login_button;
    private CheckBox checkBox_rempass;
    private boolean remPwd = false;
    private String name, pwd;
    private DataRequestHelper dataRequestHelper;
    private Dialog dialog;

    /**
     * Rejects an inserted chunk only when it is exactly one space or one newline, by replacing it
     * with an empty string; returning null keeps the input as typed. Pasted text with spaces
     * inside, such as "a b", passes unchanged.
     */
    public InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter
                (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.toString().equals(" ") || source.toString().contentEquals("\n"))
                return "";
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setFitsSystemWindows(this, true);
        // Asked with request code 0; the request is asynchronous, so initView runs without waiting
        // for the user's answer.
        ActivityCompat.requestPermissions(this, new String[]
                {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA},
                0);
        initView();
    }

    private void initView() {
        editText_user = (EditText) findViewById(R.id.edit_username);
        editText_pass = (EditText) findViewById(R.id.edit_pass);
        checkBox_rempass = (CheckBox) findViewById(R.id.checkbox_rempass);
        // Saved values are restored before the filters are attached; a missing entry gives null,
        // which leaves the field empty.
        getLocalUser(editText_user, editText_pass, checkBox_rempass);

        editText_pass.setFilters(new InputFilter[]{filter});
        editText_user.setFilters(new InputFilter[]{filter});

        text_expres = (TextView) findViewById(R.id.text_expres);
        login_button = (Button) findViewById(R.id.login_button);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = editText_user.getText().toString();
                pwd = editText_pass.getText().toString();
                login();
            }
        });
        text_expres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the fixed account and password from string resources in place of the typed
                // fields, and leaves the fields unchanged.
                name = getResources().getString(R.string.app_tyzh);
                pwd = getResources().getString(R.string.app_mm);
                login();
            }
        });
    }

    public void login() {
        // Both values must be non-empty, or a toast asks for input and nothing is sent. The
        // loading dialog is built by DialogHelper on the first attempt and shown again with show()
        // on later ones.
        if (!name.isEmpty() && !pwd.isEmpty()) {
            if (dialog == null) {
                dialog = DialogHelper.createLoadingDialog(this, getResources().getString(R.string.toa_zzdl));
            } else {
                dialog.show();
            }
            Map<Object, Object> map = new HashMap<>();
            map.put("username", name);
            map.put("password", pwd);
            // Copied into shared state when the request is sent, whatever the result turns out to
            // be.
            Currency.LOGIN_PASS = pwd;

            Gson gson = new Gson();
            String json = gson.toJson(map);
            // dataRequestHelper comes from onResume, which runs before any click can reach here.
            // The request is issued first and the MvpView is attached right after, and every
            // attempt attaches a new one.
            dataRequestHelper.userLogin(json);
            dataRequestHelper.attachView(new MvpView() {
                @Override
                public void showLoading() {

                }

                @Override
                public void hideLoading() {

                }

                @Override
                public void showData(BaseEntity baseEntity) {
                    // The dialog is dismissed before the result is examined, so it closes on
                    // success and on a rejected login alike; a null entity only closes the dialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (baseEntity != null) {
                        // The bean is stored in Currency even when the login is rejected; only a
                        // meta message of "ok" or "200" counts as success.
                        Currency.myLoginDataBean = (LoginDataBean) baseEntity;
                        if (((LoginDataBean) baseEntity).getMeta().getMessage().equals("ok")
                                || ((LoginDataBean) baseEntity).getMeta().getMessage().equals("200")) {

                            // Credentials are saved before FunctionActivity starts, and this
                            // activity finishes so that Back does not return to the login screen.
                            saveLoginUser();
                            MainActivity.this.startActivity(new Intent(MainActivity.this, FunctionActivity.class));
                            finish();

                            System.gc();
                        } else {
                            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.login_yhmmcw));

                        }
                    }

                }

                @Override
                public void showList(List<LocationListBean> locationListBeen) {

                }

                @Override
                public void showTrackList(List<Content> contents) {

                }

                @Override
                public void showFilureMessage(String failureInfo) {
                    ToastUtil.showToast(getApplicationContext(), failureInfo);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void showErrorMessage() {
                    ToastUtil.showToast(getApplicationContext(), "error");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

        } else {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.toa_jc));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created once per instance; onDestroy stops it and clears the field.
        if (dataRequestHelper == null) {
            dataRequestHelper = new DataRequestHelper(this);
            dataRequestHelper.onCreate();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void getLocalUser(EditText userView, EditText passView, CheckBox checkBox) {
        // These entries are written by saving. When the remember box was off, saving stored empty
        // strings, so the fields come back empty.
        String name = SharePreferenceHelper.getSharedPreferences(this).getString("name", null);
        String password = SharePreferenceHelper.getSharedPreferences(this).getString("password", null);
        boolean check = SharePreferenceHelper.getSharedPreferences(this).getBoolean("check", false);
        if (check) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        userView.setText(name);
        passView.setText(password);
    }

    private void saveLoginUser() {
        // When the box is checked, the current text of the two fields is saved, so a login through
        // the fixed account still saves what was typed and not that account. When it is unchecked,
        // name and password are overwritten with empty strings and the flag with false.
        if (checkBox_rempass.isChecked()) {
            saving(editText_user.getText().toString(), editText_pass.getText().toString(), true);
        } else {
            saving("", "", false);
        }
    }

    private void saving(String userName, String userPwd, boolean remPwd) {
        SharePreferenceHelper.putStringValue(getApplicationContext(), "name", userName);
        SharePreferenceHelper.putStringValue(getApplicationContext(), "password", userPwd);
        SharePreferenceHelper.putBooleanValue(getApplicationContext(), "check", remPwd);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataRequestHelper != null) {
            dataRequestHelper.onStop();
            dataRequestHelper = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
