/*
 * Shows one battery's list of group voltages, taken from the launching Intent's "battery" extra,
 * in a RecyclerView backed by QuantityDetailAdapter. onCreate reads the extra, sets up the title
 * bar (right icon hidden, back arrow finishes) and then calls initView to build the list. Tapping
 * any row opens TemperatureActivity and passes the same battery on under the "temp" key.
 */
package com.sytetor.anbattery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.anbattery.adapter.QuantityDetailAdapter;
import com.sytetor.anbattery.entity.BatteryBean;

public class QuantityDetalActivity extends BaseActivity {
    QuantityDetailAdapter quantityDetailAdapter;
    private RecyclerView quantity_detail_recycle;
    /**
     * Null when the extra is missing; initView then attaches no adapter, so the list stays empty.
     */
    private BatteryBean.data myData;
    private boolean isFirst=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quantity_detal);
        Intent intent = getIntent();
        // The sender must put a BatteryBean.data here, or this cast fails.
        myData = (BatteryBean.data) intent.getSerializableExtra("battery");
        ImageView aabattery_right_title = (ImageView) findViewById(R.id.aabattery_right_title);
        aabattery_right_title.setVisibility(View.GONE);
        ImageView imageView_finish = (ImageView) findViewById(R.id.aabattery_finish);
        TextView textViewTitle = (TextView) findViewById(R.id.aabattery_title);
        textViewTitle.setText(getResources().getString(R.string.qua_dcxq));
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuantityDetalActivity.this.finish();
            }
        });
        initView();
    }

    private void initView() {
        // Built once and reused for every row click; it is final so the anonymous click listener
        // can capture it.
        final Bundle bundle=new Bundle();
        bundle.putSerializable("temp",myData);
        quantity_detail_recycle = (RecyclerView) findViewById(R.id.quantity_detail_recycle);
        quantity_detail_recycle.setItemAnimator(new DefaultItemAnimator());
        quantity_detail_recycle.setLayoutManager(new LinearLayoutManager(this));
        quantity_detail_recycle.setHasFixedSize(true);
        quantity_detail_recycle.setNestedScrollingEnabled(true);
        if(myData!=null){
            // The group voltage list feeds the rows, and the whole battery bean is handed to the
            // adapter as well.
            quantityDetailAdapter=new QuantityDetailAdapter(myData.getGroupVoltage(),myData,QuantityDetalActivity.this);
            quantity_detail_recycle.setAdapter(quantityDetailAdapter);
            quantityDetailAdapter.setQuantityDetailOnClistener(new QuantityDetailAdapter.QuantityDetailOnClistener() {
                @Override
                public void onItemClick(View view, Float floatNum) {
                    // The clicked row's float value is not used: every row opens the same screen
                    // with the same battery.
                    startActivity(new Intent(QuantityDetalActivity.this,TemperatureActivity.class).putExtras(bundle));
                }
            });
        }


    }



    @Override
    protected void onResume() {
        super.onResume();
        if (isFirst){
            isFirst=false;
        }
    }
}
