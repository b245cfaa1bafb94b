/*
 * Inflates the vehicle info layout and fills each labelled row from the shared
 * Currency.myLocationListBean; when that is null the layout is left untouched. When
 * Currency.INFO_TRACK_LIST is 0 it also writes today's range, from midnight to the current minute,
 * into the shared Currency track start and end times and shows the replay button; otherwise the
 * button is hidden.
 */
package com.sytetor.anbattery.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.util.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 车辆信息页：显示 Currency.myLocationListBean 的信息，按钮由布局的 onClick 交给
 * TrackInfoListActivity.replayTrack 回放轨迹
 */
public class InformationFragment extends Fragment {

    private View view;

    public InformationFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field so initView and setRow can find rows inside this layout.
        view = inflater.inflate(R.layout.info_fragment, container, false);
        initView();
        return view;
    }

    private void initView() {
        LocationListBean bean = Currency.myLocationListBean;
        if (bean == null) {
            // Returning here also skips the button setup, so the replay button keeps its
            // visibility from the layout.
            return;
        }
        // Shows the car number, or the nickname when the car number is empty.
        setRow(R.id.info_text_name, R.string.info_name, bean.getCarNumber().isEmpty() ? bean.getNickname() : bean.getCarNumber());
        setRow(R.id.info_text_imei, R.string.info_imei, bean.getTerminalID());
        setRow(R.id.info_text_phone, R.string.info_phone, bean.getTelephone());
        // 1 在线，3 未激活，其余为离线
        int state = bean.getState() == 1 ? R.string.veh_zx : bean.getState() == 3 ? R.string.veh_wjh : R.string.veh_lx;
        setRow(R.id.info_text_state, R.string.info_state, getString(state));
        setRow(R.id.info_text_expire, R.string.info_expire, getString(bean.isExpire() ? R.string.info_expired : R.string.info_valid));
        setRow(R.id.info_text_address, R.string.info_address, bean.getAddress());
        LocationListBean.Location location = bean.getLocation();
        if (location != null) {
            // A type containing "Gps" or "Bds" becomes the matching localized label; any other
            // type is shown unchanged.
            String type = location.getLocationType();
            if (type.contains("Gps")) {
                type = getString(R.string.fin_wxdw);
            } else if (type.contains("Bds")) {
                type = getString(R.string.fin_bddw);
            }
            setRow(R.id.info_text_loctype, R.string.info_loctype, type);
            // Formats the state time to the minute in local time.
            setRow(R.id.info_text_loctime, R.string.info_loctime, DateHelper.UtcLongDategLocaTimeString(location.getStateTime()));
            setRow(R.id.info_text_voltage, R.string.info_voltage, location.getVoltage() + "V");
        }

        // 0 表示正常显示回放按钮；信息页回放今日轨迹（与时间页默认的"今日"相同）
        Button info_button_track = (Button) view.findViewById(R.id.info_button_track);
        if (Currency.INFO_TRACK_LIST == 0) {
            Date now = new Date();
            // Called at 14:30, this yields today 00:00 to today 14:30 as the replay range.
            Currency.TRACK_OVER_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now);
            // The pattern keeps a trailing space so that appending "00:00" gives the same
            // "yyyy-MM-dd HH:mm" shape as the end time.
            Currency.TRACK_START_TIME = new SimpleDateFormat("yyyy-MM-dd ").format(now) + "00:00";
            info_button_track.setVisibility(View.VISIBLE);
        } else {
            info_button_track.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the label followed by the value, and a null value leaves just the label.
     */
    private void setRow(int id, int label, String value) {
        ((TextView) view.findViewById(id)).setText(getString(label) + (value == null ? "" : value));
    }
}
