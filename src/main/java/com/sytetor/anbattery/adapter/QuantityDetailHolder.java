/*
 * Looks up the four TextViews of one detail row once, when the holder is built, so
 * QuantityDetailAdapter can set number, voltage, temperature and charge text on each bind.
 */
package com.sytetor.anbattery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytetor.anbattery.R;

public class QuantityDetailHolder extends RecyclerView.ViewHolder {
    public TextView  text_detail_num, text_detail_vol, text_detail_tem,text_detail_quantity;
    public QuantityDetailHolder(View itemView) {
        super(itemView);
        text_detail_num = itemView.findViewById(R.id.text_detail_num);
        text_detail_vol = itemView.findViewById(R.id.text_detail_vol);
        text_detail_tem = itemView.findViewById(R.id.text_detail_tem);
        text_detail_quantity = itemView.findViewById(R.id.text_detail_quantity);

    }
}
