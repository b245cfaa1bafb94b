/*
 * Shows the guide layout. Tapping enter stores false under SAVE_LOGIN_TIMES, opens MainActivity
 * and finishes this activity, so Back does not return to the guide.
 */
package com.sytetor.anbattery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.SharePreferenceHelper;

/**
 * 首次启动的引导页，进入后记录已看过引导，下次启动直接自动登录
 */
public class GuideActivitys extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        Button guide_enter = (Button) findViewById(R.id.guide_enter);
        guide_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written with the application context, which outlives this activity.
                SharePreferenceHelper.putBooleanValue(getApplicationContext(), Currency.SAVE_LOGIN_TIMES, false);
                startActivity(new Intent(GuideActivitys.this, MainActivity.class));
                finish();
            }
        });
    }
}
