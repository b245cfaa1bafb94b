/*
 * Splash screen that starts the Baidu map SDK, shows a compressed welcome bitmap and waits
 * SPLASH_DELAY_MILLIS before routing. If the saved first-run flag is true or missing, it opens the
 * guide. Otherwise it logs in with the stored name and password. A reply whose message is "ok" or
 * "200" opens FunctionActivity, and any other reply or a failure opens MainActivity. Each exit
 * goes through loginJump, which clears pending messages, nulls the handler, recycles the bitmap
 * and finishes. onResume and onTrimMemory together restart a delayed jump that was dropped while
 * the UI was hidden.
 */
package com.sytetor.anbattery;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.mapapi.SDKInitializer;
import com.sytetor.anbattery.entity.LoginDataBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.BitmapUtil;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.SharePreferenceHelper;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动程序时显示的logo页面
 */
public class WelcomePageActivity extends AppCompatActivity {

    /**
     * 去主页面
     */
    private static final int GO_HOME = 1000;
    /**
     * 去引导页面
     */
    private static final int GO_GUIDE = 1001;

    /**
     * Read in init from the shared preferences and used only to choose between the guide and
     * auto-login.
     */
    boolean isFirstIn = false;

    //将要显示的图片控件
    private ImageView imageView_welcome;
    //保存的登录账号和密码
    private String name;
    private String pwd;

    /**
     * 延迟1秒
     */
    private long SPLASH_DELAY_MILLIS = 1000;
    /**
     * Kept so loginJump can recycle the bitmap once the splash is left.
     */
    private Bitmap bm;


    /**
     * GO_HOME starts auto-login and GO_GUIDE opens the guide. The codes 1 and 4 also lead to
     * goHome.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    reQuerry();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                case 1:
                    goHome();
                    break;
                case 4:
                    goHome();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature is requested before content is set, which Android requires of
        // window features.
        super.onCreate(savedInstanceState);
        // Initialised with the application context before any later screen uses the map SDK.
        SDKInitializer.initialize(getApplicationContext());
        // 全屏设置，隐藏窗口所有装饰
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
// 强制竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在后台时被丢弃的跳转重新开始 (自动登录进行中时 name 已读出, 不再重复)
        if (mHandler != null && name == null && !mHandler.hasMessages(GO_HOME) && !mHandler.hasMessages(GO_GUIDE)) {
            init();
        }
    }

    private void initView() {
        imageView_welcome = (ImageView) findViewById(R.id.imageView_welcome);
        // The decoded drawable is compressed and kept in bm so it can be released later.
        bm = BitmapUtil.compressImage(BitmapUtil.readBitMap(this, R.drawable.start_welcome));
        imageView_welcome.setImageBitmap(bm);
        imageView_welcome.setScaleType(ImageView.ScaleType.FIT_XY);
    }


    private void init() {
        // 读取SharedPreferences中是否首次进入
        isFirstIn = SharePreferenceHelper.getSharedPreferences(getApplicationContext()).getBoolean(Currency.SAVE_LOGIN_TIMES, true);
        if (!isFirstIn) {
            // 延迟后用保存的账号自动登录
            mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
        }

    }


    private void goHome() {
        Intent intent = new Intent(WelcomePageActivity.this,
                MainActivity.class);
        startActivity(intent);
        loginJump();
    }

    private void goGuide() {
        Intent intent = new Intent(WelcomePageActivity.this,
                GuideActivitys.class);
        startActivity(intent);
        loginJump();

    }

    private void reQuerry() {
        name = SharePreferenceHelper.getSharedPreferences(getApplicationContext()).getString("name", null);
        pwd = SharePreferenceHelper.getSharedPreferences(getApplicationContext()).getString("password", null);
        // A missing name or password skips the network and goes straight to MainActivity.
        if (name == null || pwd == null) {
            goHome();
            return;
        } else {
            Map<Object, Object> map = new HashMap<>();
            map.put("username", name);
            map.put("password", pwd);
            // The password is kept in Currency for later screens before the request is sent.
            Currency.LOGIN_PASS = pwd;
            Gson gson = new Gson();
            String json = gson.toJson(map);
            NewHttpUtils.userLogin(json, WelcomePageActivity.this, new ResponseCallback() {
                @Override
                public void TaskCallBack(Object object) {
                    if (object != null) {
                        // Stored even when the login is refused, so later screens see the last
                        // reply.
                        Currency.myLoginDataBean = (LoginDataBean) object;
                        if (((LoginDataBean) object).getMeta().getMessage().equals("ok") ||
                                ((LoginDataBean) object).getMeta().getMessage().equals("200")) {
                            startActivity(new Intent(WelcomePageActivity.this, FunctionActivity.class));
                            loginJump();
                        } else {
                            goHome();
                        }
                    }
                }

                @Override
                public void FailCallBack(Object object) {
                    goHome();
                }
            });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Queued messages are removed before the handler is nulled, so a pending delayed jump cannot
     * fire afterwards. The image view is cleared before recycle, so it never draws a recycled
     * bitmap.
     */
    private void loginJump() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        pwd = null;
        name = null;
        if (bm != null) {
            imageView_welcome.setImageBitmap(null);
            bm.recycle();
            bm = null;
        }
        finish();
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch(level){
            // Pending navigation is dropped when the UI is hidden; onResume posts it again.
            case TRIM_MEMORY_UI_HIDDEN:
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                break;
        }
    }
}
