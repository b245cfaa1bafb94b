/*
 * Finds the name and value TextViews of one temperature row once, so TemperatureAdapter can set
 * the sensor label and reading on each bind.
 */
package com.sytetor.anbattery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytetor.anbattery.R;

public class TemperayureHolder extends RecyclerView.ViewHolder {
    public TextView textView_temp_name,textView_temp_num;
    public TemperayureHolder(View itemView) {
        super(itemView);
        textView_temp_name = itemView.findViewById(R.id.text_temp_name);
        textView_temp_num = itemView.findViewById(R.id.text_temp_num);

    }
}
