/*
 * Caches the views of one battery card, found by id once when the holder is built, for
 * QuantityDisplayAdapter to fill on each bind. Text fields carry name, percentage, voltage and
 * temperature, while the image, sinking view and circular progress bar show charging state and
 * level. relative_sy is a clickable area the adapter tags and listens to.
 */
package com.sytetor.anbattery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.view.CircleProgressBarView;
import com.sytetor.anbattery.view.MySinkingView;

//电量展示的item
public class QuantityDisplayHolder extends RecyclerView.ViewHolder {
    public TextView quantity_item_text_name, quantity_progress_temps, quantity_progress_vol,text_quality_temperature;
    public ImageView quantity_statue_img;
    public MySinkingView mysinkingview;
    public CircleProgressBarView quantity_circle_progress;

    public RelativeLayout relative_sy;
    public QuantityDisplayHolder(View itemView) {
        super(itemView);
        relative_sy = itemView.findViewById(R.id.relative_sy);
        // Field name and layout id differ here and for the voltage view, so check both when
        // renaming.
        quantity_item_text_name = itemView.findViewById(R.id.text_quality_name);
        quantity_progress_temps = itemView.findViewById(R.id.quantity_progress_temps);
        quantity_progress_vol = itemView.findViewById(R.id.text_quality_vol);
        quantity_statue_img = itemView.findViewById(R.id.quantity_statue_img);
        mysinkingview = itemView.findViewById(R.id.mysinkingview);
        text_quality_temperature= itemView.findViewById(R.id.text_quality_temperature);
        quantity_circle_progress = itemView.findViewById(R.id.quantity_circle_progress);
    }


}
