/*
 * Picker activity started for a result with a "yyyy-MM-dd HH:mm" string in Currency.DATE_S_E. The
 * date and time pickers open at that moment, and OK returns RESULT_OK with the picked moment in
 * the same format under the same key. Cancel finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.sytetor.anbattery.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sytetor.anbattery.BaseActivity;
import com.sytetor.anbattery.R;
import com.sytetor.anbattery.util.Currency;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 轨迹回放的日期时间选择界面：传入 "yyyy-MM-dd HH:mm"，确定后以同样格式返回
 */
public class TrackDateSelectView extends BaseActivity {

    private DatePicker dateselect_date;
    private TimePicker dateselect_time;
    /**
     * One format serves both parsing and output, so a value passed in and returned unchanged keeps
     * its exact text.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dateselect_activity);
        dateselect_date = (DatePicker) findViewById(R.id.dateselect_date);
        dateselect_time = (TimePicker) findViewById(R.id.dateselect_time);
        // 24-hour mode avoids an AM/PM choice, since the returned text uses HH.
        dateselect_time.setIs24HourView(true);
        // 以传入的时间打开，无法解析时用当前时间
        Calendar calendar = Calendar.getInstance();
        CharSequence date = getIntent().getCharSequenceExtra(Currency.DATE_S_E);
        // If the extra is missing or fails to parse, the calendar keeps the current time.
        if (date != null) {
            try {
                calendar.setTime(format.parse(date.toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Calendar.MONTH is zero-based like DatePicker's month, so it is passed through unchanged.
        dateselect_date.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dateselect_time.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        dateselect_time.setCurrentMinute(calendar.get(Calendar.MINUTE));

        Button button_ok = (Button) findViewById(R.id.dateselect_ok);
        Button button_cancel = (Button) findViewById(R.id.dateselect_cancel);
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar picked = Calendar.getInstance();
                // Seconds are set to 0; leftover milliseconds from getInstance are dropped by the
                // minute-level format.
                picked.set(dateselect_date.getYear(), dateselect_date.getMonth(), dateselect_date.getDayOfMonth(),
                        dateselect_time.getCurrentHour(), dateselect_time.getCurrentMinute(), 0);
                Intent intent = new Intent();
                intent.putExtra(Currency.DATE_S_E, format.format(picked.getTime()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
