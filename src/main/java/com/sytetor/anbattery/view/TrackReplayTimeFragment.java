/*
 * Lets the user choose the time range for track replay and publishes it through the shared
 * Currency.TRACK_START_TIME and Currency.TRACK_OVER_TIME strings. Three rows select a mode, kept
 * in SELECT_TYPE_UI: today, the last three days, or a custom range. trackTimeSelectType recomputes
 * the shared times and shows the tick and date row that belong to the chosen mode. In custom mode
 * the start and end texts open TrackDateSelectView, and onActivityResult copies the picked values
 * into the shared times. onResume also sets Currency.FRAG_TYPE to 1.
 */
package com.sytetor.anbattery.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.util.Currency;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TrackReplayTimeFragment extends Fragment implements android.view.View.OnClickListener {
    private TextView track_text_end, track_text_start;
    private LinearLayout track_layout_date;
    private RelativeLayout track_relative_today, track_relative_three, track_relative_auto;
    private ImageView track_image_today, track_image_three, track_image_auto;
    private Date currentDate;
    /**
     * Current keeps the clock time. Brfore keeps only the day, with a trailing space, so that
     * appending "00:00" gives the same shape as Current.
     */
    private SimpleDateFormat simpleDateFormatCurrent, simpleDateFormatBrfore;


    private android.view.View view;
    /**
     * 0 means today, 1 the last three days and 2 a custom range. It is kept as a field, so a
     * recreated view reapplies the last chosen mode when initView calls trackTimeSelectType.
     */
    private int SELECT_TYPE_UI = 0;

    public TrackReplayTimeFragment() {
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_track_time, container, false);
        initView();
        return view;
    }

    private void initView() {
        track_text_end = (TextView) view.findViewById(R.id.track_text_end);
        track_text_start = (TextView) view.findViewById(R.id.track_text_start);
        track_layout_date = (LinearLayout) view.findViewById(R.id.track_layout_date);
        track_relative_today = (RelativeLayout) view.findViewById(R.id.track_relative_today);
        track_relative_three = (RelativeLayout) view.findViewById(R.id.track_relative_three);
        track_relative_auto = (RelativeLayout) view.findViewById(R.id.track_relative_auto);
        track_image_today = (ImageView) view.findViewById(R.id.track_image_today);
        track_image_three = (ImageView) view.findViewById(R.id.track_image_three);
        track_image_auto = (ImageView) view.findViewById(R.id.track_image_auto);
        simpleDateFormatCurrent = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        simpleDateFormatBrfore = new SimpleDateFormat("yyyy-MM-dd ");
        track_relative_today.setOnClickListener(this);
        track_relative_three.setOnClickListener(this);
        track_relative_auto.setOnClickListener(this);
        track_text_start.setOnClickListener(this);
        track_text_end.setOnClickListener(this);
        // Created before trackTimeSelectType runs; mode 1 replaces it with a fresh instance in any
        // case.
        mCalendar = Calendar.getInstance();
        trackTimeSelectType();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("TrackReplayTimeFragment", "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();

        Currency.FRAG_TYPE = 1;
    }

    private Calendar mCalendar;

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.track_relative_today:
                SELECT_TYPE_UI = 0;
                trackTimeSelectType();
                break;
            case R.id.track_relative_three:
                SELECT_TYPE_UI = 1;
                trackTimeSelectType();
                break;
            case R.id.track_relative_auto:
                SELECT_TYPE_UI = 2;
                trackTimeSelectType();
                break;
            case R.id.track_text_start:
                // The current text is sent under Currency.DATE_S_E, and the picked value comes
                // back under the same key. Request code 0 marks the start and 1 marks the end.
                Intent intentStart = new Intent(getActivity(), TrackDateSelectView.class);
                intentStart.putExtra(Currency.DATE_S_E, track_text_start.getText());
                startActivityForResult(intentStart, 0);
                break;
            case R.id.track_text_end:
                Intent intentEnd = new Intent(getActivity(), TrackDateSelectView.class);
                intentEnd.putExtra(Currency.DATE_S_E, track_text_end.getText());
                startActivityForResult(intentEnd, 1);
                break;
        }
    }

    /**
     * 今日 / 3天前 / 自选 日期
     */
    public void trackTimeSelectType() {
        switch (SELECT_TYPE_UI) {
            case 0:
                // Example: at 09:41 on day D the end is "D 09:41" and the start is "D 00:00".
                currentDate = new Date();
                Currency.TRACK_START_TIME = null;
                Currency.TRACK_OVER_TIME = null;
                Currency.TRACK_OVER_TIME = simpleDateFormatCurrent.format(currentDate);
                Currency.TRACK_START_TIME = simpleDateFormatBrfore.format(currentDate) + "00:00";
                track_image_today.setVisibility(android.view.View.VISIBLE);
                track_image_three.setVisibility(android.view.View.GONE);
                track_image_auto.setVisibility(android.view.View.GONE);
                track_layout_date.setVisibility(android.view.View.GONE);
                break;
            case 1:
                /**今日日期减去三天前*/
                mCalendar = Calendar.getInstance();//获取当前日期
                /**今日日期 默认结束时间*/
                Currency.TRACK_START_TIME = null;
                Currency.TRACK_OVER_TIME = null;
                Currency.TRACK_OVER_TIME = simpleDateFormatCurrent.format(mCalendar.getTime());
                // Calendar.add steps back three calendar days and keeps the clock time, crossing
                // month and year ends as needed. At 09:41 the start is therefore three days
                // earlier at 09:41.
                mCalendar.add(Calendar.DATE, -3);
                Currency.TRACK_START_TIME = simpleDateFormatCurrent.format(mCalendar.getTime());//显示时间格式
                track_image_today.setVisibility(android.view.View.GONE);
                track_image_three.setVisibility(android.view.View.VISIBLE);
                track_image_auto.setVisibility(android.view.View.GONE);
                track_layout_date.setVisibility(android.view.View.GONE);
                break;
            case 2:
                // Both times stay null until a picked date arrives through onActivityResult.
                Currency.TRACK_START_TIME = null;
                Currency.TRACK_OVER_TIME = null;
                track_image_today.setVisibility(android.view.View.GONE);
                track_image_three.setVisibility(android.view.View.GONE);
                track_image_auto.setVisibility(android.view.View.VISIBLE);
                track_layout_date.setVisibility(android.view.View.VISIBLE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data intent, or one that is not RESULT_OK, leaves the texts and the
        // shared times unchanged.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK && requestCode == 0) {
                String data1 = data.getStringExtra(Currency.DATE_S_E);
                // The text is set only when the picked date differs from what is shown; the shared
                // time is written in any case, since custom mode may have cleared it.
                if (!track_text_start.getText().toString().equals(data1)) {
                    track_text_start.setText(data.getStringExtra(Currency.DATE_S_E));
                }
                Currency.TRACK_START_TIME = track_text_start.getText().toString();
            }
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                String data1 = data.getStringExtra(Currency.DATE_S_E);
                if (!track_text_end.getText().toString().equals(data1)) {
                    track_text_end.setText(data.getStringExtra(Currency.DATE_S_E));
                }
                Currency.TRACK_OVER_TIME = track_text_end.getText().toString();
            }
        }
    }

    /**
     * This and the remaining lifecycle overrides only log and add no behaviour.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.e("TrackReplayTimeFragment", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("TrackReplayTimeFragment", "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("TrackReplayTimeFragment", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("TrackReplayTimeFragment", "onDestroy");
    }
}
