/*
 * Holds the seven TextViews of one vehicle list row, looked up by id when the holder is created,
 * so the adapter binding rows can reach them without repeated findViewById calls. Each field name
 * matches its layout id one to one, unlike in QuantityDisplayHolder.
 */
package com.sytetor.anbattery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sytetor.anbattery.R;

public class VehicleListViewHolder extends RecyclerView.ViewHolder {
    public TextView veh_item_text_statue, veh_item_text_name, veh_item_text_imei,
            veh_item_text_manage, veh_item_text_find,  veh_item_text_track,veh_item_text_information;

    public VehicleListViewHolder(View itemView) {
        super(itemView);
        veh_item_text_statue = itemView.findViewById(R.id.veh_item_text_statue);
        veh_item_text_name = itemView.findViewById(R.id.veh_item_text_name);
        veh_item_text_imei = itemView.findViewById(R.id.veh_item_text_imei);
        veh_item_text_manage = itemView.findViewById(R.id.veh_item_text_manage);
        veh_item_text_find = itemView.findViewById(R.id.veh_item_text_find);
        veh_item_text_track = itemView.findViewById(R.id.veh_item_text_track);
        veh_item_text_information= itemView.findViewById(R.id.veh_item_text_information);
    }
}
