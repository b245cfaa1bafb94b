/*
 * Replays a recorded track on a map. When the view is created, the shared track content becomes a
 * list of distinct points and a matching list of per-point beans (time, speed, running distance,
 * gap to the next point, course). These are drawn as a start marker and a blue polyline, and the
 * progress bar range is set. Play starts a chain of steps, each on a new thread: a step moves the
 * moving marker, marks long stops and fast segments, posts its bean to the handler, sleeps, and
 * then goes on, asks the host activity for the next page, or ends. The step threads, the handler
 * and the UI callbacks all share playFlag, playGeneration and moveIndex. Tapping a stop marker
 * reverse-geocodes its point, and the result comes back over EventBus as an info window.
 */
package com.sytetor.anbattery.view;

import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.sytetor.anbattery.R;
import com.sytetor.anbattery.TrackInfoListActivity;
import com.sytetor.anbattery.adapter.ItemWindowHolder;
import com.sytetor.anbattery.entity.Content;
import com.sytetor.anbattery.entity.TrackUserBean;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.DateHelper;
import com.sytetor.anbattery.util.EventBusAddress;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的足迹
 */


public class TrackReplayFragment extends Fragment implements View.OnClickListener {
    private View view;
    private List<LatLng> myLatLngList; //所有的点坐标
    private List<TrackUserBean> myDistanceList; //包含距离时间速度的javabean
    /**
     * Index into both myLatLngList and myDistanceList. deleteRepetitionList adds to both lists
     * together, so they keep the same length and the same index names the same point in each.
     */
    private int moveIndex = 0;  //移动的第index个点
    /**
     * Each step sleeps (playSpeed + 1) * 100 ms, so the default 4 gives 500 ms per point. A higher
     * speed bar value therefore plays slower.
     */
    private int playSpeed = 4; //播放速度
    /**
     * Stop markers added during playback; message 1 removes them from the map on replay.
     */
    private List<Marker> myMarkerList = new ArrayList<>(); //停留点的组合
    private boolean playFlag = false;  //是否播放
    /**
     * Changes at each start of playback and when the view is destroyed. A step, or a pending
     * replay, carries on only while it still holds the value it started with, so a chain left
     * over from before ends at its next step.
     */
    private volatile int playGeneration = 0;
    private Marker myMoveMarker; //播放的点
    private Marker overMarker; //终点
    private Marker startMarker; //起点
    /**
     * Static, so every instance of this fragment shares it. It holds the newest red segment, and
     * each segment is also kept in overlaySpeedList so that replay can remove it.
     */
    private static Overlay moreSpeedOverlay; //快速线路
    private List<Overlay> overlaySpeedList; //清除快速线路的组合
    /**
     * Two-point buffer reused by speedPoly and cleared before each segment.
     */
    private List<LatLng> overSpeedLatLngList; //快速的线路集合
    private BitmapDescriptor icon_move, icon_end; // 播放图标,终点图标
    private Marker stopMarker; //停留点
    private OverlayOptions ooPolyMoreSpeedline, ooPolyNormaline; //快速的点，常速的点
    private BitmapDescriptor icon_stop; //停留点图标
    private BitmapDescriptor icon_star; //起点图标
    TrackInfoListActivity trackInfoListActivity;
    /**
     * Points of the most recently added page only; myLatLngList holds every page.
     */
    private List<LatLng> transferLatLngList;
    /**
     * Running total in meters over every page turned into beans; this code only ever adds to it.
     * Beans store it in km, so 1234 m becomes "1.2".
     */
    private double currentDis = 0;
    DecimalFormat decFormatDis = new DecimalFormat("######0.0");
    private MyStopMarkerOnClickListener markerClickListener;//停留点窗口

    private TextureMapView track_mapView;  //地图控件
    private BaiduMap myBaiduMap;  //地图管理者

    private TextView track_text_replay; //重新播放
    private ImageView track_play_image; //播放按钮
    private TextView track_move_time; //时间
    private TextView track_move_speed; //移动速度
    private TextView track_move_dis; //移动距离
    private TextView track_move_direction; //移动方向

    private VerticalSeekBar track_speed_seekbar; //调速器
    private SeekBar track_progress_seekbar;  //进度调整

    //足迹显示停留时间和地址信息
    private LinearLayout track_stop_window; //停留点窗口
    /**
     * Holder for the stop window's views, built on first use and kept in this field.
     */
    private ItemWindowHolder itemWindowHolder;
    private InfoWindow track_infoWindow;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Guarded because EventBus throws if the same subscriber registers twice, which a
        // recreated view would otherwise do.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        view = inflater.inflate(R.layout.fragment_track_play, container, false);
        initView();
        return view;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        myLatLngList = new ArrayList<>();
        myDistanceList = new ArrayList<>();
        overSpeedLatLngList = new ArrayList<>();
        overlaySpeedList = new ArrayList<>();
        transferLatLngList = new ArrayList<>();

        track_text_replay = (TextView) view.findViewById(R.id.track_text_replay);
        track_text_replay.setOnClickListener(this);

        track_play_image = (ImageView) view.findViewById(R.id.track_play_image);
        track_play_image.setOnClickListener(this);

        track_move_time = (TextView) view.findViewById(R.id.track_move_time);
        track_move_speed = (TextView) view.findViewById(R.id.track_move_speed);
        track_move_dis = (TextView) view.findViewById(R.id.track_move_dis);
        track_move_direction = (TextView) view.findViewById(R.id.track_move_direction);

        track_mapView = (TextureMapView) view.findViewById(R.id.track_mapView);
        track_mapView.showZoomControls(false);
        track_mapView.showScaleControl(false);

        // Inflated with no parent because it is only rendered into a bitmap for the stop info
        // window.
        track_stop_window = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_track_window, null);

        markerClickListener = new MyStopMarkerOnClickListener();

        track_speed_seekbar = (VerticalSeekBar) view.findViewById(R.id.track_speed_seekbar);
        track_progress_seekbar = (SeekBar) view.findViewById(R.id.track_progress_seekbar);

        icon_stop = BitmapDescriptorFactory.fromResource(R.drawable.icon_stop);
        icon_star = BitmapDescriptorFactory.fromResource(R.drawable.icon_star);
        icon_end = BitmapDescriptorFactory.fromResource(R.drawable.icon_send);
        icon_move = BitmapDescriptorFactory.fromResource(R.drawable.icon_lshf_circle);

        myBaiduMap = track_mapView.getMap();
        myBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        myBaiduMap.setOnMarkerClickListener(markerClickListener);

        // deleteRepetitionList returns an empty list for two or fewer entries. In that case
        // nothing is drawn and the progress bar keeps its default range.
        if (Currency.myTrackContent.size() != 0) {
            myLatLngList = deleteRepetitionList(Currency.myTrackContent);
        }

        if (myLatLngList.size() != 0) {
            myBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLatLngList.get(0)));
            OverlayOptions ooA = new MarkerOptions().position(myLatLngList.get(0)).icon(icon_star)
                    .zIndex(9).draggable(true);
            startMarker = (Marker) myBaiduMap.addOverlay(ooA);
            initOverlay(myLatLngList);
            // Max is the last index, so each progress value maps to exactly one point index.
            track_progress_seekbar.setMax(myLatLngList.size() - 1);
        }

        //播放速度
        track_speed_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Read by the next step's sleep, so a change takes effect from the following
                // point.
                playSpeed = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //播放进度条
        track_progress_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the user's drag moves the replay; the playback's own setProgress is
                // ignored. Dragging to the last index while playing sends message 3, which ends
                // playback with the end marker. Any other position just moves the index the next
                // step starts from.
                if (!fromUser) {
                    return;
                }
                // When playback is stopped, a drag to the last index changes nothing: moveIndex
                // keeps its value and no end message is sent.
                if (progress == myLatLngList.size() - 1) {
                    if (playFlag) {
                        moveIndex = myLatLngList.size() - 1;
                        //此处添加结束点图标
                        Message message = new Message();
                        message.what = 3;
                        handler.sendMessage(message);
                    }

                } else {
                    moveIndex = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("TrackReplayFragment", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        //当前fragment类型
        Currency.FRAG_TYPE = 2;
        // The map view must get the fragment's resume, pause and destroy calls to manage its
        // rendering.
        track_mapView.onResume();
        Log.e("TrackReplayFragment", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        track_mapView.onPause();
        Log.e("TrackReplayFragment", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("TrackReplayFragment", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops playback and a pending replay, so nothing touches the destroyed map and views or
        // asks for a new page.
        playFlag = false;
        playGeneration++;
        // Releases the map view together with the fragment's view.
        track_mapView.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        Log.e("TrackReplayFragment", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("TrackReplayFragment", "onDestroy");
    }

    /**
     * 增加一些属性
     *
     * @param contentList
     * @return 返回不包含重复点的列表
     */
    public List<LatLng> deleteRepetitionList(List<Content> contentList) {
        Log.e("contentList.size()", "" + contentList.size());
        // A point is kept only if it differs from the next entry, so in a run of equal points only
        // the last one survives. For example A,A,B,C keeps A (index 1), B and the final C. The
        // kept A's bean then gets the gap between the second A and B. As a side effect, beans are
        // appended to myDistanceList and distance to currentDis, so calling this for a new page
        // extends the shared state.
        List<LatLng> myLatLon = new ArrayList<>();
        if (contentList.size() > 2) {
            for (int i = 0; i < contentList.size(); i++) {
                if (i < (contentList.size() - 1)) {
                    if (!(contentList.get(i).getBdLat() == contentList.get(i + 1).getBdLat() &&
                            contentList.get(i).getBdLon() == contentList.get(i + 1).getBdLon())) {
                        myLatLon.add(new LatLng(contentList.get(i).getBdLat(), contentList.get(i).getBdLon()));
                        // Adds the leg from this entry to the next. Skipped duplicates add
                        // nothing, because their leg has zero length.
                        currentDis = currentDis + DistanceUtil.getDistance(new LatLng(contentList.get(i).getBdLat(), contentList.get(i).getBdLon()),
                                new LatLng(contentList.get(i + 1).getBdLat(), contentList.get(i + 1).getBdLon()));
                        myDistanceList.add(new TrackUserBean(contentList.get(i).getUtcTime(),  //发生时间
                                contentList.get(i).getSpeed(), //速度
                                decFormatDis.format(currentDis / 1000), //总路程(截止到当前的)
                                DateHelper.longDateToNormalStringTime(contentList.get(i + 1).getUtcTime() - contentList.get(i).getUtcTime()),  //停止时间段
                                contentList.get(i + 1).getUtcTime() - contentList.get(i).getUtcTime(), //停止时长
                                contentList.get(i).getCourse(), //方向
                                "",

                                DateHelper.UtcLongDategLocaTimeString(contentList.get(i).getUtcTime()) +
                                        " - " +
                                        DateHelper.UtcLongDategLocaTimeString(contentList.get(i + 1).getUtcTime()))
                        );
                    }
                } else {
                    // The last entry is always kept. Its stop time is the gap since the entry
                    // before it; the leg to it is already in currentDis from that entry.
                    myLatLon.add(new LatLng(contentList.get(contentList.size() - 1).getBdLat(),
                            contentList.get(contentList.size() - 1).getBdLon()));

                    // The range label uses i - 1 and i, which here are the last two entries.
                    myDistanceList.add(new TrackUserBean(contentList.get(contentList.size() - 1).getUtcTime(),
                            contentList.get(contentList.size() - 1).getSpeed(),
                            decFormatDis.format(currentDis / 1000),  //当前距离增加,
                            DateHelper.longDateToNormalStringTime(contentList.get(contentList.size() - 1).getUtcTime() - contentList.get(contentList.size() - 2).getUtcTime()),
                            contentList.get(contentList.size() - 1).getUtcTime() - contentList.get(contentList.size() - 2).getUtcTime(), //结束点和结束前一个点的时间差
                            contentList.get(contentList.size() - 1).getCourse(),
                            "",

                            DateHelper.UtcLongDategLocaTimeString(contentList.get(i - 1).getUtcTime()) +
                                    " - " +
                                    DateHelper.UtcLongDategLocaTimeString(contentList.get(i).getUtcTime()))
                    );
                }
            }
        }
        return myLatLon;
    }

    /**
     * 初始化图层
     */
    public void initOverlay(List<LatLng> latLngList) {
        // The moving marker is created only once, at the first point of the first list. Later
        // pages only add their own polylines.
        if (myMoveMarker == null) {
            OverlayOptions markerOptions = new MarkerOptions().position(latLngList.get(0))
                    .icon(icon_move).zIndex(9).draggable(true);
            myMoveMarker = (Marker) (myBaiduMap.addOverlay(markerOptions));
        }
        // A polyline needs at least two points. Each call draws only the points it is given, so
        // each page gets a separate line.
        if (latLngList.size() > 1) {
            ooPolyNormaline = new PolylineOptions().width(10).color(Color.parseColor("#00BFFF")).points(latLngList);
            myBaiduMap.addOverlay(ooPolyNormaline);
        }
    }

    /**
     * 开始播放
     */
    private void startPlayMyTrack() {
        // Playback needs more than 2 points and playFlag set. Clearing playFlag, or a new start,
        // stops playback at the next step.
        if (myLatLngList.size() > 2 && playFlag) {
            // The generation is captured here so that, after its sleep, this step can tell whether
            // a newer start or a destroyed view has replaced it.
            final int generation = playGeneration;
            // The chain runs as one thread per step. getNextPageData calls back into this method,
            // which starts the next thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This setProgress is not from the user, so the progress listener ignores it.
                    track_progress_seekbar.setProgress(moveIndex);
                    myMoveMarker.setPosition(myLatLngList.get(moveIndex));
                    myBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLatLngList.get(moveIndex)));

                    //停留点
                    if ((myDistanceList.get(moveIndex).getSpeed() > 100 && (moveIndex + 1) <= myDistanceList.size() - 1) || myDistanceList.get(moveIndex).getLongStopTime() >= (5 * 60 * 1000)) {

                        if (myDistanceList.get(moveIndex).getLongStopTime() >= (10 * 60 * 1000))
                            addMarker(myLatLngList.get(moveIndex), false, moveIndex);
                        else if (myDistanceList.get(moveIndex).getSpeed() > 100)
                            speedPoly(myLatLngList.get(moveIndex), myLatLngList.get(moveIndex + 1));
                    }

                    Message message = new Message();
                    message.what = 7;
                    // The bean goes through the handler, and playStatuUi updates the text from
                    // there.
                    message.obj = myDistanceList.get(moveIndex);
                    handler.sendMessage(message);

                    // Incremented before the sleep, so a user drag during the sleep replaces the
                    // index the next step uses.
                    moveIndex++;

                    try {
                        Thread.sleep((playSpeed + 1) * 100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Pause, replay, a page request or a newer start all end this chain here,
                    // before it schedules anything more.
                    if (!playFlag || generation != playGeneration) {
                        return;
                    }
                    // The loop stops one short of the last bean. With 10 beans, steps cover
                    // indices 0 to 8; after that, moveIndex is 9, and message 3 puts the end
                    // marker on index 9.
                    if (moveIndex < myDistanceList.size() - 1) {
                        getNextPageData(moveIndex);
                    } else {
                        //此处添加结束点图标
                        Message messageEnd = new Message();
                        messageEnd.what = 3;
                        handler.sendMessage(messageEnd);
                    }
                }
            }).start();
        }
    }

    /**
     * 超速路段(速度大于100)用红色线绘制
     */
    public void speedPoly(LatLng latLng1, LatLng latLng2) {

        // Clearing the buffer makes each segment exactly the two given points.
        overSpeedLatLngList.clear();

        overSpeedLatLngList.add(latLng1);
        overSpeedLatLngList.add(latLng2);

        ooPolyMoreSpeedline = new PolylineOptions().width(10).color(Color.parseColor("#ff0000")).points(overSpeedLatLngList);
        // Every segment is kept in overlaySpeedList so that message 1 can remove it from the map.
        moreSpeedOverlay = myBaiduMap.addOverlay(ooPolyMoreSpeedline);
        overlaySpeedList.add(moreSpeedOverlay);
    }

    /**
     * 添加结束点图标
     *
     * @param latLng
     * @param isPlayOver 是否是播放结束
     * @param position   停留点下标
     */
    private void addMarker(LatLng latLng, boolean isPlayOver, int position) {
        // For the end marker, the moving marker is also snapped to the last point. The last bean
        // is shown while playFlag is still set, because message 3 clears the flag only after this
        // returns.
        if (isPlayOver) {
            OverlayOptions optionsEnd = new MarkerOptions().position(latLng)
                    .icon(icon_end).zIndex(9).draggable(true);
            overMarker = (Marker) myBaiduMap.addOverlay(optionsEnd);
            myMoveMarker.setPosition(latLng);

            playStatuUi(myDistanceList.get(myDistanceList.size() - 1));

        } else {
            OverlayOptions optionsStop = new MarkerOptions().position(latLng)
                    .icon(icon_stop).zIndex(9).draggable(true);
            stopMarker = (Marker) myBaiduMap.addOverlay(optionsStop);
            Bundle bundle = new Bundle();
            // The index is stored on the marker, and the marker click listener reads it back to
            // find the point and the bean.
            bundle.putInt("position", position);
            Log.e("stopPosition", "" + position);
            stopMarker.setExtraInfo(bundle);

            myMarkerList.add(stopMarker);
        }
    }

    /**
     * 播放时的UI显示
     */
    private void playStatuUi(TrackUserBean trackUserBean) {
        // The text is only updated while playing. Message 3 clears playFlag after addMarker runs,
        // so the final bean is shown there.
        if (playFlag) {
            // Speed and distance come from the bean as stored; distance is already formatted in
            // km.
            track_move_speed.setText(trackUserBean.getSpeed() + "km/h");
            track_move_dis.setText(trackUserBean.getDistance() + "km");
            track_move_time.setText(DateHelper.UtcLongDategLocaTimeString(trackUserBean.getUtcTime()));
            track_move_direction.setText(trackTuenConcer(trackUserBean.getCourse()));
        }
    }

    /**
     * 方向返回
     *
     * @param course
     * @return
     */
    private String trackTuenConcer(int course) {
        // Exact 0, 90, 180 and 270 give cardinal names, and values between them give quadrants.
        // Everything else falls to 西北, including 300, 360 and negatives; for example, 45 gives 东北
        // and -10 gives 西北.
        String s;
        if (course == 0)
            s = "正北";
        else if (course > 0 && course < 90)
            s = "东北";
        else if (course == 90)
            s = "正东";
        else if (90 < course && course < 180)
            s = "东南";
        else if (course == 180)
            s = "正南";
        else if (180 < course && course < 270)
            s = "西南";
        else if (course == 270)
            s = "正西";
        else
            s = "西北";
        return s;
    }

    private void getNextPageData(int position) {
        // Asks for a new page once playback reaches 80% of the loaded beans and pages remain. For
        // example, with 100 beans this happens at index 80. Otherwise playback goes on with the
        // next step, as it does while a page is loading or after its request failed.
        if ((position >= myDistanceList.size() * 0.8f) && Currency.myTrickCountBean != null && Currency.addDataPage <= Currency.myTrickCountBean.getTotalPages()) {
            //重新请求一页新数据
            Message message1 = new Message();
            // Message 4 clears playFlag and sends the page request. This step's thread ends after
            // sending it, so playback waits for the new page.
            message1.what = 4;
            handler.sendMessage(message1);
        } else {
            // Continues the chain with a new step thread.
            startPlayMyTrack();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.track_play_image:
                // Pausing only clears the flag; the running step finishes its point and stops at
                // its check after the sleep.
                if (playFlag) {
                    playFlag = false;
                    track_play_image.setImageResource(R.drawable.icon_lishihuifang_zanting);
                } else {
                    playFlag = true;
                    track_play_image.setImageResource(R.drawable.icon_lishihuifang_bofang);
                    // The generation bump ends any older chain that is still sleeping, so only
                    // this new one continues from the current moveIndex.
                    playGeneration++;
                    startPlayMyTrack();
                }
                break;
            case R.id.track_text_replay:
                //重新播放
                Message messagerPlay = new Message();
                // Replay goes through the handler, which clears the overlays before restarting.
                messagerPlay.what = 1;
                handler.sendMessage(messagerPlay);
                break;
        }
    }

    /**
     * @param requestNewNumber 请求的新页数
     */
    private void requestNewTrackByPage(int requestNewNumber) {
        // The host activity is looked up lazily and must be a TrackInfoListActivity for the cast
        // to succeed.
        if (trackInfoListActivity == null)
            trackInfoListActivity = (TrackInfoListActivity) getActivity();
        trackInfoListActivity.getTrackData(requestNewNumber);
    }

    //更新足迹
    public void updateNewTrcka(List<Content> trackContent) {
        // Cleared first so that a page of two or fewer entries leaves this list empty.
        transferLatLngList.clear();
        if (trackContent.size() > 2) {
            // Beans for the page are appended to myDistanceList, and distances continue from
            // currentDis, so the two lists stay aligned with the appended points.
            transferLatLngList = deleteRepetitionList(trackContent);
            myLatLngList.addAll(transferLatLngList);
            // Only the new page's polyline is added; the moving marker already exists.
            initOverlay(transferLatLngList);
            // The range grows so that progress still covers every index after the append.
            track_progress_seekbar.setMax(myLatLngList.size() - 1);
        }

        // Playback restarts through message 8 only when addDataPage is above 2; otherwise it stays
        // stopped after the request.
        if (Currency.addDataPage > 2) {
            Message message = new Message();
            message.what = 8;
            handler.sendMessage(message);
        }
        Log.e("新增的长度", "myLatLngList: " + myLatLngList.size() + " myDistanceList: " + myDistanceList.size());
    }

    /**
     * Built with no looper argument, so it runs on the looper of the thread that constructs the
     * fragment. Message 1 replays, 3 ends playback, 4 requests a page, 7 shows a bean, 8 restarts
     * after a page, and 0 restarts if playing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Restarts the chain from the current index under a new generation, so any
                    // older chain ends.
                    if (playFlag) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                track_play_image.setImageResource(R.drawable.icon_lishihuifang_bofang);
                                playGeneration++;
                                startPlayMyTrack();
                            }
                        }).start();
                    } else {
                        track_play_image.setImageResource(R.drawable.icon_lishihuifang_zanting);
                    }
                    break;
                case 1:
                    //重新播放：清除超速线路和停留点，回到起点后重新开始
                    if (overlaySpeedList != null && overlaySpeedList.size() > 0) {
                        for (Overlay overlay : overlaySpeedList) {
                            overlay.remove();
                        }
                    }
                    myBaiduMap.hideInfoWindow();
                    if (myMarkerList != null && myMarkerList.size() != 0) {
                        for (Marker marker : myMarkerList) {
                            marker.remove();
                        }
                    }
                    // Clearing the flag before the pause lets any step still running stop at its
                    // next check. Playback then restarts from index 0, unless play was tapped or the
                    // screen left meanwhile. The pause runs off the UI thread, so the screen stays
                    // responsive.
                    playFlag = false;
                    // Pre-increment gives this replay its own generation. A play tap or a
                    // destroyed view during the pause changes it, and the delayed restart then
                    // returns without acting.
                    final int generation = ++playGeneration;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (generation != playGeneration) {
                                return;
                            }
                            // Resets the index and marker before play is set again, so the first
                            // step starts at the first point.
                            moveIndex = 0;
                            if (myLatLngList.size() != 0)
                                myMoveMarker.setPosition(myLatLngList.get(0));
                            playFlag = true;
                            startPlayMyTrack();
                        }
                    }).start();
                    break;
                case 3:
                    track_play_image.setImageResource(R.drawable.icon_lishihuifang_zanting);
                    // Puts the end marker at the last point and shows the last bean, then stops.
                    // The index is reset so that pressing play again starts from the beginning.
                    addMarker(myLatLngList.get(myLatLngList.size() - 1), true, myLatLngList.size() - 1);
                    playFlag = false;
                    moveIndex = 0;
                    // Moves the bar to the end; the listener ignores this non-user change.
                    track_progress_seekbar.setProgress(myLatLngList.size() - 1);
                    break;
                case 4:
                    //重新请求数据
                    playFlag = false;
                    track_play_image.setImageResource(R.drawable.icon_lishihuifang_zanting);
                    // The page number comes from the shared Currency.addDataPage.
                    requestNewTrackByPage(Currency.addDataPage);
                    break;
                case 7:
                    // The bean from step 7 is shown here only while playFlag is still set.
                    playStatuUi((TrackUserBean) msg.obj);
                    break;
                case 8:
                    //新增足迹播放前台数据更新成功后重新开始播放
                    track_play_image.setImageResource(R.drawable.icon_lishihuifang_bofang);
                    // Sets the flag and a new generation before starting, so the check in the
                    // first step passes and any older chain ends.
                    playFlag = true;
                    playGeneration++;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startPlayMyTrack();
                        }
                    }).start();
                    break;
            }
        }
    };

    /**
     * @param linearLayout_holder
     * @param position
     * @return 停留点窗口显示
     */
    public LinearLayout showWondow(LinearLayout linearLayout_holder, int position) {
        // The same layout is passed on every call, so the views are looked up once. Later calls
        // use the itemWindowHolder field directly rather than reading the tag back.
        if (linearLayout_holder.getTag() == null) {
            itemWindowHolder = new ItemWindowHolder();
            itemWindowHolder.item_window_trackname = (TextView) linearLayout_holder.findViewById(R.id.item_window_trackname);
            itemWindowHolder.item_window_trackimei = (TextView) linearLayout_holder.findViewById(R.id.item_window_trackimei);
            itemWindowHolder.item_window_tracktime = (TextView) linearLayout_holder.findViewById(R.id.item_window_tracktime);
            itemWindowHolder.item_window_tracklocaltime = (TextView) linearLayout_holder.findViewById(R.id.item_window_tracklocaltime);
            itemWindowHolder.item_window_trackaddr = (TextView) linearLayout_holder.findViewById(R.id.item_window_trackaddr);
            itemWindowHolder.item_window_trackgps = (TextView) linearLayout_holder.findViewById(R.id.item_window_trackgps);
            itemWindowHolder.item_window_trackdis = (TextView) linearLayout_holder.findViewById(R.id.item_window_trackdis);
            linearLayout_holder.setTag(itemWindowHolder);
        }
        // Only the period, stop time and address views are filled; the other holder views keep
        // their layout text.
        itemWindowHolder.item_window_tracktime.setText(myDistanceList.get(position).getStopPeriod());
        itemWindowHolder.item_window_tracklocaltime.setText(myDistanceList.get(position).getStopTime());

        // String concatenation turns a null address into the text "null".
        itemWindowHolder.item_window_trackaddr.setText("" + myDistanceList.get(position).getStopAddress());

        return linearLayout_holder;
    }

    /**
     * @param latLng
     * @param position 逆编码
     */
    public void reverseGeocode(LatLng latLng, final int position) {
        // A new geocoder is made per request and destroyed in its own callback once the result
        // arrives.
        GeoCoder geoCoder = GeoCoder.newInstance();
        ReverseGeoCodeOption op = new ReverseGeoCodeOption();
        op.location(latLng);
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

                // The combined text joins the address and the semantic description with a slash.
                // Both the plain address and this text are posted with the point index.
                String address = reverseGeoCodeResult.getAddress() + "/" + reverseGeoCodeResult.getSematicDescription();

                EventBus.getDefault().post(new EventBusAddress(reverseGeoCodeResult.getAddress(), address, position));
                geoCoder.destroy();
            }
        });
        geoCoder.reverseGeoCode(op);
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so the map and views can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusAddress(EventBusAddress address) {
        // The address is stored in the bean first, because showWondow reads it from there.
        myDistanceList.get(address.getPsotion()).setStopAddress(address.getMyAddress());
        myBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(myLatLngList.get(address.getPsotion())));
        // fromView renders the window into a bitmap, so it shows a snapshot of its text. A tap
        // anywhere on it hides it.
        track_infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(showWondow(track_stop_window, address.getPsotion())),
                myLatLngList.get(address.getPsotion()), -30, new InfoWindow.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick() {
                myBaiduMap.hideInfoWindow();
            }
        });
        myBaiduMap.showInfoWindow(track_infoWindow);
    }

    private class MyStopMarkerOnClickListener implements BaiduMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {

            // Start and end markers are skipped. The moving marker has no extra info, so only stop
            // markers reach the geocode.
            if ((overMarker == null || !marker.equals(overMarker)) && (startMarker == null || !marker.equals(startMarker))) {
                //只有停留点带有位置信息
                if (marker.getExtraInfo() == null)
                    return false;
                // The index stored by addMarker selects both the point and its bean.
                int position = marker.getExtraInfo().getInt("position");
                Log.e("position", "" + position);
                //解析地址
                reverseGeocode(myLatLngList.get(position), position);
            }
            return false;
        }
    }

}
