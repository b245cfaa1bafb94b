/*
 * Binds each LocationListBean to an item_vehicle_list row that shows status, name and terminal id.
 * The adapter itself listens on every row and on four action texts, attached when holders are
 * created. Binding then stores the current bean as each view's tag, so onClick passes the right
 * vehicle to the OnItemClickListener however views are recycled. setFilter swaps in a copy of a
 * new list and redraws everything.
 */
package com.sytetor.anbattery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.LocationListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆列表：整行和四个操作文字都把被点的 view 和该行车辆交给 OnItemClickListener
 */
public class VehicleListAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The constructor's list is kept by reference; setFilter replaces it with a private copy.
     */
    private List<LocationListBean> locationList;
    private Context context;

    public VehicleListAdapter(List<LocationListBean> locationList, Context context) {
        this.locationList = locationList;
        this.context = context;
    }

    /**
     * 搜索结果：换成 models 的副本并整体刷新
     */
    public void setFilter(List<LocationListBean> models) {
        // Because of the copy, later changes to models do not alter the shown list.
        locationList = new ArrayList<>();
        locationList.addAll(models);
        notifyDataSetChanged();
    }

    /*
     * 搜索
     * */
    public void animateTo(List<LocationListBean> models) {
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, LocationListBean bean);

        void onItemLongClick(View v);
    }

    private OnItemClickListener onItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // tag 为 onBindViewHolder 设置的该行车辆
        if (onItemClickListener != null)
            onItemClickListener.onItemClick(view, (LocationListBean) view.getTag());
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press even when no listener is set, so no plain click
        // follows it.
        if (onItemClickListener != null)
            onItemClickListener.onItemLongClick(view);
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vehicle_list, parent, false);
        VehicleListViewHolder holder = new VehicleListViewHolder(view);
        // Listeners are attached once per holder here, not on each bind; only the tags change when
        // a holder is rebound.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        holder.veh_item_text_information.setOnClickListener(this);
        holder.veh_item_text_find.setOnClickListener(this);
        holder.veh_item_text_manage.setOnClickListener(this);
        holder.veh_item_text_track.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VehicleListViewHolder vehHolder = (VehicleListViewHolder) holder;
        LocationListBean bean = locationList.get(position);
        // 1 在线，3 未激活，其余为离线
        if (bean.getState() == 1) {
            vehHolder.veh_item_text_statue.setText(R.string.veh_zx);
        } else if (bean.getState() == 3) {
            vehHolder.veh_item_text_statue.setText(R.string.veh_wjh);
        } else {
            vehHolder.veh_item_text_statue.setText(R.string.veh_lx);
        }
        // Shows the nickname when the car number is empty.
        vehHolder.veh_item_text_name.setText(bean.getCarNumber().isEmpty() ? bean.getNickname() : bean.getCarNumber());
        vehHolder.veh_item_text_imei.setText(bean.getTerminalID());
        // Tags are reset on every bind because a recycled holder still carries the bean of its
        // previous position.
        vehHolder.itemView.setTag(bean);
        vehHolder.veh_item_text_information.setTag(bean);
        vehHolder.veh_item_text_find.setTag(bean);
        vehHolder.veh_item_text_manage.setTag(bean);
        vehHolder.veh_item_text_track.setTag(bean);
    }

    @Override
    public int getItemCount() {
        // Counts whichever list is current: the constructor's list or setFilter's copy.
        return locationList.size();
    }
}
