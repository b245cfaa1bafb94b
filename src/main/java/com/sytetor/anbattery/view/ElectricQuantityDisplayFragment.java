/*
 * Shows the first battery of the selected vehicle as a fill level, a circular percentage, a
 * charging icon, and temperature with voltage. getAllData fetches on a new thread, stores the
 * result in myBatteryBean and posts message 0 to handler, which updates the views. While resumed,
 * a 30-second interval calls getAllData again; pausing cancels it. Tapping text_sy sends a status
 * order to the device and then refetches. Tapping the layout opens the detail screen.
 */
package com.sytetor.anbattery.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetor.anbattery.QuantityDetalActivity;
import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.BatteryBean;
import com.sytetor.anbattery.order.NewHttpUtils;
import com.sytetor.anbattery.order.ResponseCallback;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;

/**
 * 电池电量显示
 */

public class ElectricQuantityDisplayFragment extends Fragment {

    private View view;
    private TextView text_sy;
    private TextView elect_progress_temp;
    private MySinkingView mysinkingview;
    private RelativeLayout relative_quantity;
    private BatteryBean myBatteryBean;
    private CircleProgressBarView elec_circle_progress;
    private Observable<Long> mObservable;
    /**
     * Replaced on every resume and unsubscribed on every pause, so at most one polling stream is
     * live while visible.
     */
    Subscription pollSubscription;
    private ImageView elec_statue_img;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_elec_display, container, false);
        initView();

        return view;
    }

    private void initView() {
        text_sy = (TextView) view.findViewById(R.id.text_sy);
        elec_statue_img = (ImageView) view.findViewById(R.id.elec_statue_img);
        elect_progress_temp = (TextView) view.findViewById(R.id.elect_progress_temp);
        mysinkingview = (MySinkingView) view.findViewById(R.id.mysinkingview);
        relative_quantity = (RelativeLayout) view.findViewById(R.id.relative_quantity);
        text_sy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Syncing is offered only after one fetch has returned at least one battery.
                if(myBatteryBean!=null&&
                        myBatteryBean.getData()!=null&&
                        myBatteryBean.getData().size()!=0)
                    synchronizationData();
            }
        });

        relative_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Roles 3 and 4, or no battery data, get a toast instead of the detail screen,
                // which receives only the first battery.
                if(myBatteryBean==null||
                        myBatteryBean.getData()==null||
                        myBatteryBean.getData().size()==0||
                        Currency.myLoginDataBean.getData()==null||
                        Currency.myLoginDataBean.getData().getRole()==3||
                        Currency.myLoginDataBean.getData().getRole()==4){
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.about_dcxxxx));
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("battery", myBatteryBean.getData().get(0));
                    startActivity(new Intent(getActivity(),QuantityDetalActivity.class).putExtras(bundle));
                }
            }
        });
        elec_circle_progress = (CircleProgressBarView) view.findViewById(R.id.elec_circle_progress);
        // The first load happens here at once; polling only adds refreshes every 30 seconds after
        // resume.
        getAllData();
        // Created here, before onResume subscribes to it, so startPolling never sees it null.
        mObservable = Observable.interval(30, TimeUnit.SECONDS);//每30秒轮训一次
    }

    /**
     * 起线程获取电池余电
     */
    private void getAllData() {
        if (Currency.myLocationListBean != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The vehicle id becomes a string by concatenation. A failed fetch is ignored,
                    // leaving the last shown values in place.
                    NewHttpUtils.findAllBattery(Currency.myLocationListBean.getId() + "",getActivity(),new ResponseCallback() {
                        @Override
                        public void TaskCallBack(Object object) {
                            myBatteryBean=(BatteryBean) object;
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void FailCallBack(Object object) {
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Created along with the fragment, so handleMessage runs on the constructing thread's looper
     * and not on the fetch thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // With no batteries the views keep their previous state.
            if(myBatteryBean==null||
                    myBatteryBean.getData()==null||
                    myBatteryBean.getData().size()==0){
                return;
            }
            mysinkingview.setPercent(myBatteryBean.getData().get(0).getElectric());
            // The value is treated as a fraction: 0.5 gives 50, and the cast truncates, so 0.505
            // gives 50.
            elec_circle_progress.setProgressWithAnimation((int) (myBatteryBean.getData().get(0).getElectric() * 100));
            elec_circle_progress.setProgressListener(new CircleProgressBarView.ProgressListener() {
                @Override
                public void currentProgressListener(float progress) {
                }
            });
            try {
                // The charging icon is shown only when the state equals 1.
                if (myBatteryBean.getData().get(0).isChargeState()==1) {
                    elec_statue_img.setVisibility(View.VISIBLE);
                } else {
                    elec_statue_img.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            elec_circle_progress.startProgressAnimation();//开始动画
            // For temperature 25 and voltage 48.5 this shows "25°C     48.5V".
            elect_progress_temp.setText(myBatteryBean.getData().get(0).getTemperature() + "°C"+"     "
                    + myBatteryBean.getData().get(0).getVoltage() + "V");

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // A fresh subscription each resume; the first tick comes 30 seconds later.
        startPolling();
        elec_circle_progress.resumeProgressAnimation();//继续进度动画
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pollSubscription != null && !pollSubscription.isUnsubscribed())
            pollSubscription.unsubscribe();
        elec_circle_progress.pauseProgressAnimation();//停止进度动画
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        elec_circle_progress.stopProgressAnimation();//停止进度动画
    }


    private void startPolling() {
        pollSubscription = mObservable.subscribe(new Observer<Long>() {
            @Override
            public void onCompleted() {
                Log.i("zhang_xin", " onCompleted");
            }

            @Override
            public void onError(Throwable e) {
                Log.i("zhang_xin",  e+"");
            }

            @Override
            public void onNext(Long aLong) {
                Log.i("zhang_xin", aLong + " n");
                getAllData();
            }
        });
    }

    /**
     * Sends the command "bms,status#" for the selected terminal using protocol 1 as JSON; both
     * callbacks refetch, so the display refreshes even if the order fails.
     */
    private void synchronizationData(){
        //同步数据
        if (Currency.myLocationListBean != null) {
            Map<Object, Object> map = new HashMap<Object, Object>();
            map.put("terminalID", Currency.myLocationListBean.getTerminalID());
            map.put("deviceProtocol", 1);
            map.put("content", "bms,status#");
            NewHttpUtils.sysOrder(new Gson().toJson(map),getActivity(),new ResponseCallback() {
                @Override
                public void TaskCallBack(Object object) {
                    getAllData();
                }
                @Override
                public void FailCallBack(Object object) {
                    getAllData();
                }
            });
        }
    }
}
