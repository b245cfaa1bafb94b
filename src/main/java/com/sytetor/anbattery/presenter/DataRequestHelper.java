/*
 * Sends server requests through DataManager and delivers the parsed results to an attached MvpView
 * on the Android main thread. Callers must run onCreate first, because it builds the manager and
 * the CompositeSubscription that every request method uses. attachView supplies the view. Each
 * request runs on the io scheduler and is observed on the main thread. Most requests store their
 * onNext value in a field and pass it to the view when the stream completes. onStop cancels
 * pending requests and detaches the view, while the MvpCallback result methods here only log.
 */
package com.sytetor.anbattery.presenter;

import android.content.Context;
import android.util.Log;

import com.sytetor.anbattery.entity.BaseEntity;
import com.sytetor.anbattery.entity.BatteryBean;
import com.sytetor.anbattery.entity.Content;
import com.sytetor.anbattery.entity.EnableTimeBean;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.entity.LoginDataBean;
import com.sytetor.anbattery.entity.TrickCountBean;
import com.sytetor.anbattery.entity.UserProviderBean;
import com.sytetor.anbattery.http.DataManager;
import com.sytetor.anbattery.model.MvpCallback;
import com.sytetor.anbattery.view.MvpView;
import com.sytetor.anbattery.view.View;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DataRequestHelper implements MvpCallback {

    private DataManager manager;
    private CompositeSubscription mCompositeSubscription;
    private Context mContext;
    private MvpView mMvpView;
    /**
     * These fields hold the last value each request's onNext received, and they are not reset
     * between calls. If a repeated request completes without emitting anything, its onCompleted
     * branch therefore finds the value from the previous call.
     */
    LoginDataBean userDate;
    UserProviderBean userProviderBean;
    List<LocationListBean> userLocationListBean;
    BatteryBean userBatteryBean;
    TrickCountBean userTrickCountBean;



    /**
     * Only the context is stored here. manager and mCompositeSubscription stay null until onCreate
     * runs, so calling a request method before that throws NullPointerException.
     */
    public DataRequestHelper(Context mContext) {
        this.mContext = mContext;
    }

    /*
    框架开始的方法
     */
    @Override
    public void onCreate() {
        Log.e("onCreate","onCreate");
        manager = new DataManager(mContext);
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        // In RxJava 1, unsubscribing a CompositeSubscription cancels every stored request and
        // leaves the composite unusable. Anything added to it later is unsubscribed at once, so
        // requests made after onStop deliver nothing until onCreate builds a new composite. The
        // hasSubscriptions check skips this when nothing was ever added, so an empty composite
        // stays usable.
        if (mCompositeSubscription.hasSubscriptions()) {
            mCompositeSubscription.unsubscribe();
        }
        // Dropping the view stops results being shown on a stopped screen. findBatteryData and
        // findTrackByTime check for a null view before using it.
        mMvpView = null;
    }


    @Override
    public void attachView(View view) {
        Log.e("执行给MVP赋值","true");
        // The argument must also implement MvpView, otherwise this cast throws ClassCastException.
        mMvpView = (MvpView) view;
    }

    @Override
    public void onSuccess(BaseEntity data) {
        // These callbacks only log; nothing is forwarded to the view. A null data or results
        // argument throws NullPointerException when its toString or size is called.
        Log.e("整个框架的值","true : "+data.toString());

    }

    @Override
    public void onList(List<LocationListBean> results) {
        Log.e("整个框架的位置","true : "+results.size());
    }

    @Override
    public void onTrackList(List<Content> results) {
        Log.e("整个框架的轨迹","true : "+results.size());
    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onComplete() {

    }


    /**
     *  服务器登陆
     */
    public void userLogin(String loginKey) {
        // loginKey must already be JSON text, because it becomes the request body verbatim with a
        // UTF-8 JSON content type.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
         RequestBody body = RequestBody.create(JSON,loginKey);
        mCompositeSubscription.add(
                manager.userLoginObservable(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<LoginDataBean>() {
                            @Override
                            public void onCompleted() {
                                // onCompleted runs after every onNext has been delivered. If the
                                // server emitted nothing, userDate stays null and the error
                                // message is shown instead of data. If it emitted several values,
                                // only the last one reaches the view.
                                if (userDate != null) {
                                        mMvpView.showData(userDate);
                                } else {
                                    mMvpView.showErrorMessage();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Under the Rx contract, onError and onCompleted are mutually
                                // exclusive. A network or parse failure therefore reaches the view
                                // only as a failure message carrying the exception text.
                                mMvpView.showFilureMessage(e.toString());
                            }

                            @Override
                            public void onNext(LoginDataBean loginDataBean) {
                                userDate = loginDataBean;

                            }
                        })
        );
    }


    /**
     *  查询服务商信息
     */
    public void finProviderInformation(String providerKey) {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The provider query follows the same pattern as userLogin: it sends a JSON body and, on
        // completion, shows the stored bean or an error.
        RequestBody body = RequestBody.create(JSON,providerKey);

                mCompositeSubscription.add(
                manager.findUserProvider(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<UserProviderBean>() {
                            @Override
                            public void onCompleted() {
                                // The bean is shown only if onNext ran; a completion with no
                                // emission shows the generic error message.
                                if (userProviderBean != null) {
                                    mMvpView.showData(userProviderBean);
                                } else {
                                    mMvpView.showErrorMessage();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                mMvpView.showFilureMessage(e.toString());
                            }

                            @Override
                            public void onNext(UserProviderBean providerBean) {
                                userProviderBean = providerBean;
                            }
                        })
        );

    }

    /**
     * 查询所有电池信息
     */

    public void findAllBattery(String batteryKey) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON,batteryKey);
        // The whole list arrives as a single emission, and it is stored as is.
        mCompositeSubscription.add(
                manager.findAllBattery(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<LocationListBean>>() {
                            @Override
                            public void onCompleted() {
                                if (userLocationListBean != null) {
                                    // Lists go to showList rather than showData. An empty list
                                    // that was still emitted is non-null, so it is shown rather
                                    // than reported as an error.
                                    mMvpView.showList(userLocationListBean);
                                } else {
                                    mMvpView.showErrorMessage();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                mMvpView.showFilureMessage(e.toString());
                            }

                            @Override
                            public void onNext(List<LocationListBean> locationListBeen) {
                                userLocationListBean = locationListBeen;
                            }
                        })
        );

    }

    /**
     * 查询电池状态信息
     */

    public void findBatteryData(String batteryKey) {


        // Unlike the JSON requests, the key is passed to the manager as a plain string, with no
        // request body built.
        mCompositeSubscription.add(
                manager.findBatteryData(batteryKey)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BatteryBean>() {
                            @Override
                            public void onCompleted() {
                                // With no emitted bean, nothing is shown at all. onError below is
                                // empty, so a failed request also leaves the view unchanged.
                                if (userBatteryBean != null) {
                                    if (mMvpView==null){
                                        Log.e("mvp","null");
                                    }else {
                                        mMvpView.showData(userBatteryBean);
                                    }
                                }

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(BatteryBean batteryBean) {
                                Log.e("batteryBean",batteryBean.toString());
                                userBatteryBean = batteryBean;
                            }
                        })
        );

    }

    public void findTrackByTime(String trackData) {

        // trackData must already be JSON text; it is sent verbatim as the request body.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON,trackData);

        mCompositeSubscription.add(
                manager.findTrackByTime(body)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<TrickCountBean>() {
                            @Override
                            public void onCompleted() {
                                // Only a null view is checked here, not a null bean. A completion
                                // without onNext therefore passes null to showData, where the
                                // other requests would show an error.
                                if (mMvpView!=null){
                                    mMvpView.showData(userTrickCountBean);
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Because of the null check, a failure arriving after the view is
                                // gone is dropped instead of throwing.
                                if (mMvpView!=null){
                                    mMvpView.showFilureMessage(e.toString());
                                }
                            }

                            @Override
                            public void onNext(TrickCountBean trickCountBean) {
                                userTrickCountBean = trickCountBean;
                                Log.e("trickCountBean",trickCountBean.toString());
                            }
                        })
        );


    }

    public void getEnableTime(String terminalID) {
        // terminalID goes to the manager as a plain string, not as a JSON body.
        mCompositeSubscription.add(
                manager.getEnableTime(terminalID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<EnableTimeBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                mMvpView.showFilureMessage(e.toString());
                            }

                            @Override
                            public void onNext(EnableTimeBean enableTimeBean) {
                               // Here the view receives each emission directly in onNext, and
                               // onCompleted does nothing. If the stream emits several values,
                               // each one is shown in turn.
                               mMvpView.showData(enableTimeBean);
                            }
                        })
        );
    }
}
