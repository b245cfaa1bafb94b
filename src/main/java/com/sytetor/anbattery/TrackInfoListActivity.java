/*
 * Hosts one of two screens in a shared container, picked at creation by Currency.INFO_TRACK_LIST:
 * a position-information fragment or a time picker for track replay. replayTrack opens a dialog
 * whose radio choice writes Currency.TRACK_TYPE, and confirming it runs getTrackData(1) on a new
 * thread. getTrackData checks the device, time range and type held in Currency, sends a
 * TimeTrackBean query through DataRequestHelper and attaches a view for the reply. showData stores
 * the points in Currency.myTrackContent. It then either feeds them to the replay fragment already
 * shown (FRAG_TYPE 2) or posts to the handler, which swaps in a new TrackReplayFragment.
 * onBackFinish chooses among three exits using FRAG_TYPE and COME_FROM_VEH.
 */
package com.sytetor.anbattery;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sytetor.anbattery.entity.BaseEntity;
import com.sytetor.anbattery.entity.Content;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.TimeTrackBean;
import com.sytetor.anbattery.entity.TrickCountBean;
import com.sytetor.anbattery.presenter.DataRequestHelper;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.DateHelper;
import com.sytetor.anbattery.util.ToastUtil;
import com.sytetor.anbattery.view.InformationFragment;
import com.sytetor.anbattery.view.MvpView;
import com.sytetor.anbattery.view.TrackReplayFragment;
import com.sytetor.anbattery.view.TrackReplayTimeFragment;
import com.sytetor.anbattery.view.VehicleListFragment;
import com.google.gson.Gson;

import java.util.List;

/**
 *  轨迹回放的全程dialog加fragment
 */
public class TrackInfoListActivity extends BaseActivity {

    /**
     * Title bar text, rewritten when onBackFinish returns from replay to the time picker.
     */
    TextView textView_title;
    /**
     * Sends every track query; onCreate starts it, and onBackFinish stops it before the activity
     * finishes.
     */
    DataRequestHelper dataRequestHelper;
    private FragmentManager fragmentManager;
    private InformationFragment informationFragment;
    private TrackReplayFragment trackReplayFragment;
    private TrackReplayTimeFragment trackReplayTimeFragment;
    /**
     * Built on the first showLocationDialog call and reused afterwards, so the last radio choice
     * stays checked.
     */
    private AlertDialog dialog_TrackType;
    /**
     * Kept in a field so the radio listener can look up the checked button inside the inflated
     * layout.
     */
    private View view_trackType_dialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. handleMessage ignores msg.what, so any message posted here swaps the
     * container to a new replay fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each new query gets a new replay fragment, so its map, markers and counters start
            // afresh.
            trackReplayFragment = new TrackReplayFragment();
            FragmentTransaction transactionrp = fragmentManager.beginTransaction();
            // replace, not add, so the time picker or information fragment leaves the container.
            transactionrp.replace(R.id.common_lin_contain, trackReplayFragment);
            transactionrp.commit();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        textView_title = (TextView) findViewById(R.id.aabattery_title);
        ImageView imageView_right = (ImageView) findViewById(R.id.aabattery_right_title);
        imageView_right.setVisibility(View.GONE);
        ImageView imageView_finish = (ImageView) findViewById(R.id.aabattery_finish);
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackFinish();
            }
        });
        // A helper that already exists is reused rather than replaced.
        if (dataRequestHelper == null) {
            dataRequestHelper = new DataRequestHelper(this);
        }
        dataRequestHelper.onCreate();
        fragmentManager = getSupportFragmentManager();
        //此处需判断到底进行信息查询还是轨迹查询
        Log.e("INFO_TRACK_LIST", " INFO_TRACK_LIST : " + Currency.INFO_TRACK_LIST);
        // 0 shows the information fragment and 1 shows the replay time picker. Any other value
        // leaves the container empty and the title unset.
        switch (Currency.INFO_TRACK_LIST) {
            case 0:
                textView_title.setText(R.string.pos_xx);
                informationFragment = new InformationFragment();
                FragmentTransaction transactioni = fragmentManager.beginTransaction();
                transactioni.add(R.id.common_lin_contain, informationFragment);
                transactioni.commit();
                break;
            case 1:
                textView_title.setText(R.string.pos_gjhf);
                trackReplayTimeFragment = new TrackReplayTimeFragment();
                FragmentTransaction transactiont = fragmentManager.beginTransaction();
                transactiont.add(R.id.common_lin_contain, trackReplayTimeFragment);
                transactiont.commit();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出定位类型选择框，确认后查询轨迹
     *
     * @param view
     */

    public void replayTrack(View view) {
        // Only opens the type dialog; no query is sent until the user confirms.
        showLocationDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press goes through onBackFinish, whatever fragment is showing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackFinish();
        }
        return false;
    }

    /**
     * FRAG_TYPE 2 means replay is showing, so the time picker is put back and the activity stays
     * open. Otherwise, when opened from the vehicle list, it returns there and finishes. In every
     * other case it removes each fragment, releases the helper and finishes.
     */
    public void onBackFinish() {
        //从回放跳转回重新选择时间fragment
        if (Currency.FRAG_TYPE == 2) {
            // A picker is created here when the activity started in information mode, since no
            // picker instance exists then.
            if (trackReplayTimeFragment == null) {
                trackReplayTimeFragment = new TrackReplayTimeFragment();
            }
            textView_title.setText(R.string.pos_gjhf);
            FragmentTransaction transactiont = fragmentManager.beginTransaction();
            transactiont.replace(R.id.common_lin_contain, trackReplayTimeFragment);
            transactiont.commit();
            return;
        }
        //当查找信息指任务时，由这个方法完成跳转
        if (Currency.COME_FROM_VEH) {
            startActivity(new Intent(TrackInfoListActivity.this, VehicleListFragment.class));
            overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
            // Cleared so the next back press does not jump to the vehicle list again.
            Currency.COME_FROM_VEH = false;
            dataRequestHelper.onStop();
            finish();
            System.gc();
            return;
        } else {
            Log.e("全部退出", Currency.COME_FROM_VEH + "");
            // Each fragment still attached is removed in its own transaction, and its field is
            // nulled.
            if (informationFragment != null) {
                FragmentTransaction transactionv = fragmentManager.beginTransaction();
                transactionv.remove(informationFragment);
                transactionv.commit();
                informationFragment = null;
            }
            if (trackReplayTimeFragment != null) {
                FragmentTransaction transactionv = fragmentManager.beginTransaction();
                transactionv.remove(trackReplayTimeFragment);
                transactionv.commit();
                trackReplayTimeFragment = null;
            }
            if (trackReplayFragment != null) {
                FragmentTransaction transactionv = fragmentManager.beginTransaction();
                transactionv.remove(trackReplayFragment);
                transactionv.commit();
                trackReplayFragment = null;
            }
            dataRequestHelper.onStop();
            dataRequestHelper = null;
            Currency.COME_FROM_VEH = false;
            fragmentManager = null;
            Currency.FIND_MY_POS = 1;
            finish();
            System.gc();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", " INFO_TRACK_LIST : " + Currency.INFO_TRACK_LIST);
    }
    //立即查询
    public void showLocationDialog() {
        // Only the first call builds the dialog and its listeners; later calls just show it again.
        if (dialog_TrackType == null) {
            dialog_TrackType = new AlertDialog.Builder(this).create();
            view_trackType_dialog = LayoutInflater.from(this).inflate(R.layout.dialog_tracktype_view, null);
            RadioGroup group_container = (RadioGroup) view_trackType_dialog.findViewById(R.id.radio_location);
            group_container.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // The checked id is read from the group, and its button text decides the type.
                    // Text matching no case leaves TRACK_TYPE as it was.
                    RadioButton radioButton = (RadioButton) view_trackType_dialog.findViewById(group_container.getCheckedRadioButtonId());
                    String type = radioButton.getText().toString();
                    switch (type) {
                        case "\u536b\u661f\u5b9a\u4f4d":
                            Currency.TRACK_TYPE = "Gps";
                            break;
                        case "\u5317\u6597":
                            Currency.TRACK_TYPE = "Bds";
                            break;
                        case "LBS":
                            Currency.TRACK_TYPE = "Lbs";
                            break;
                        case "WIFI":
                            Currency.TRACK_TYPE = "Wifi";
                            break;
                    }
                }
            });
            Button button_ensure = (Button) view_trackType_dialog.findViewById(R.id.button_loca_sure);
            Button button_cancel = (Button) view_trackType_dialog.findViewById(R.id.button_loca_cancel);
            button_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before querying. The query always asks for page 1, which resets
                    // Currency.addDataPage.
                    dialog_TrackType.dismiss();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getTrackData(1);
                        }
                    }).start();
                }
            });
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog_TrackType.dismiss();
                }
            });
            dialog_TrackType.setView(view_trackType_dialog);
            dialog_TrackType.show();
        } else {
            dialog_TrackType.show();
        }
    }

    /**
     * 查询历史轨迹并放于Currency的myTrackContent集合中，
     */
    public void getTrackData(int page) {
        if (Currency.myLocationListBean == null) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.func_sbxxyw));
            return;
        }
        if (Currency.TRACK_OVER_TIME == null || Currency.TRACK_START_TIME == null || Currency.TRACK_TYPE == null) {
            return;
        }
            // Both bounds are converted on each call, so a changed picker time takes effect on the
            // next query.
            Currency.LONG_START_TIME = DateHelper.localStringToUtcLong(Currency.TRACK_START_TIME);
            Currency.LONG_OVER_TIME = DateHelper.localStringToUtcLong(Currency.TRACK_OVER_TIME);
        long differDate = Currency.LONG_OVER_TIME - Currency.LONG_START_TIME;
        if (DateHelper.getDay(differDate) > 5L) {
            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.tra_zdcx));
            return;
        }
            // Cleared before sending, so an earlier result does not stand in for this query.
            Currency.myTrickCountBean = null;
            // 新查询从第 1 页数起
            if (page == 1) Currency.addDataPage = 1;
            TimeTrackBean timeTrackBean = new TimeTrackBean(Currency.myLocationListBean.getTerminalID(),
                    Currency.LONG_START_TIME, Currency.LONG_OVER_TIME, 400, page, Currency.TRACK_TYPE);
            Log.e("timeTrackBean", timeTrackBean.toString());
            dataRequestHelper.findTrackByTime(new Gson().toJson(timeTrackBean));
            // A new view is attached on every query, and the reply is delivered to it through
            // showData.
            dataRequestHelper.attachView(new MvpView() {
                @Override
                public void showLoading() {
                }

                @Override
                public void hideLoading() {
                }

                @Override
                public void showData(BaseEntity data) {
                    TrickCountBean trickCountBean = (TrickCountBean) data;
                    Currency.myTrickCountBean = trickCountBean;
                    // A reply with 2 points or fewer counts as having no track: a toast is shown,
                    // and the page count and fragments stay unchanged.
                    if (trickCountBean == null || trickCountBean.getContent().size() <= 2) {
                        ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.tra_mygj));
                        return;
                    }
                    // After page 1 succeeds the counter moves from 1 to 2.
                    Currency.addDataPage += 1;
                    // Replay already on screen: the shared list is replaced by the reply's list
                    // and pushed straight into the existing fragment. Otherwise the points are
                    // copied in and the handler builds the replay fragment.
                    if (Currency.FRAG_TYPE == 2) {
                        Currency.myTrackContent.clear();
                        Currency.myTrackContent = trickCountBean.getContent();
                        if (trackReplayFragment != null) {
                            trackReplayFragment.updateNewTrcka(Currency.myTrackContent);
                        }
                    } else {
                        Currency.myTrackContent.clear();
                        Currency.myTrackContent.addAll(trickCountBean.getContent());
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void showTrackList(List<Content> trackBean) {

                }

                @Override
                public void showList(List<LocationListBean> data) {
                }

                @Override
                public void showFilureMessage(String s) {
                    // The failure text from the request is shown as a toast as is.
                    ToastUtil.showToast(getApplicationContext(), s);
                }

                @Override
                public void showErrorMessage() {
                }
            });

    }
}
