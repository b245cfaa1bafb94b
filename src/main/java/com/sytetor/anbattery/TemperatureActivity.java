/*
 * Shows the per-group temperatures of one battery record as a vertical list in a RecyclerView
 * through TemperatureAdapter; the record arrives in the intent extra "temp" as a BatteryBean.data.
 */
package com.sytetor.anbattery;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.anbattery.adapter.TemperatureAdapter;
import com.sytetor.anbattery.entity.BatteryBean;

import java.util.ArrayList;
import java.util.List;

/**
 *   温度详情
 */
public class TemperatureActivity extends BaseActivity {

    private RecyclerView quantity_temp_recycle;
    private List<Float> tempList;
    private BatteryBean.data myData;
    private TemperatureAdapter temperatureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature);
        // Without the extra, myData is null and the list never gets an adapter, so the screen
        // shows only the title bar.
        myData = (BatteryBean.data) getIntent().getSerializableExtra("temp");
        ImageView imageView_right_title = (ImageView) findViewById(R.id.aabattery_right_title);
        imageView_right_title.setVisibility(View.GONE);
        ImageView aabattery_finish = (ImageView) findViewById(R.id.aabattery_finish);
        TextView aabattery_title = (TextView) findViewById(R.id.aabattery_title);
        aabattery_title.setText(R.string.text_wdxq);
        aabattery_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        quantity_temp_recycle = (RecyclerView) findViewById(R.id.quantity_temp_recycle);
        tempList = new ArrayList<>();
        if (myData != null) {
            // The temperatures are copied into a list owned by this activity before the adapter
            // receives it.
            tempList.addAll(myData.getGroupTemperature());
            temperatureAdapter = new TemperatureAdapter(tempList, this);
            quantity_temp_recycle.setLayoutManager(new LinearLayoutManager(this));
            // Tells RecyclerView that adapter changes will not change its own size, so it can skip
            // a full relayout on updates.
            quantity_temp_recycle.setHasFixedSize(true);
            quantity_temp_recycle.setItemAnimator(new DefaultItemAnimator());
            quantity_temp_recycle.setAdapter(temperatureAdapter);// 设置温度数据
        }
    }
}
