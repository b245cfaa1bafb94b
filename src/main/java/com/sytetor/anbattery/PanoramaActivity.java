/*
 * Shows the street-view screen for the vehicle held in Currency.myLocationListBean: a title bar
 * with only a back action, then the vehicle's name, its coordinates and its address.
 */
package com.sytetor.anbattery;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.anbattery.entity.LocationListBean;
import com.sytetor.anbattery.util.Currency;

/**
 * 街景：显示当前选择车辆的位置，全景图为占位图
 */
public class PanoramaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.panorama_activity);
        TextView textView_title = (TextView) findViewById(R.id.aabattery_title);
        textView_title.setText(R.string.panorama_title);
        ImageView imageView_right = (ImageView) findViewById(R.id.aabattery_right_title);
        // Hides the shared title bar's right icon, so only the back button is active.
        imageView_right.setVisibility(View.GONE);
        ImageView imageView_finish = (ImageView) findViewById(R.id.aabattery_finish);
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Read once from shared static state; it is used with no null check, so it must be set
        // before this activity starts, and later changes are not shown.
        LocationListBean bean = Currency.myLocationListBean;
        TextView panorama_name = (TextView) findViewById(R.id.panorama_name);
        TextView panorama_latlng = (TextView) findViewById(R.id.panorama_latlng);
        TextView panorama_address = (TextView) findViewById(R.id.panorama_address);
        // Falls back to the nickname when the car number is an empty string.
        panorama_name.setText(bean.getCarNumber().isEmpty() ? bean.getNickname() : bean.getCarNumber());
        // Latitude, then longitude, are passed as format arguments to the panorama_latlng string.
        panorama_latlng.setText(getResources().getString(R.string.panorama_latlng,
                bean.getLocation().getBdLat(), bean.getLocation().getBdLon()));
        // Concatenating with "" shows a null address as the text null instead of throwing.
        panorama_address.setText("" + bean.getAddress());
    }
}
