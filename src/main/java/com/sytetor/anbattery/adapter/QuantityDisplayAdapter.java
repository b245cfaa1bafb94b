/*
 * RecyclerView adapter that lists BatteryBean.data entries, one card per battery showing terminal
 * ID, charge percentage, voltage, temperature and a charging icon. setFilter replaces the backing
 * list with a fresh copy of the given models and redraws every row. removewItem, addItem and
 * moveTtem instead change the list in place and send the matching per-item notification. Each
 * bound card and its relative_sy child are tagged with their entry and routed to onClick, which
 * passes the entry to the listener set via setDisplayClickListener.
 */
package com.sytetor.anbattery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.BatteryBean;

import java.util.ArrayList;
import java.util.List;

public class QuantityDisplayAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Until setFilter runs this is the caller's own list, so removewItem, addItem and moveTtem
     * change it directly; afterwards it is a private copy.
     */
    private List<BatteryBean.data> batteryList;
    private Context context;
    /**
     * Reassigned on every onBindViewHolder call and read only inside that call in this class.
     */
    QuantityDisplayHolder quantityDisplayHolder;


    public QuantityDisplayAdapter(List<BatteryBean.data> batteryList, Context context) {
        this.batteryList = batteryList;
        this.context = context;
    }

    public void setFilter(List<BatteryBean.data> models) {
        //清空原数据
        batteryList = new ArrayList<>();
        //重新添加新数据
        batteryList.addAll(models);
        notifyDataSetChanged();
    }


    /*
  * 搜索
  * */
    public void animateTo(List<BatteryBean.data> models) {
        notifyDataSetChanged();
    }

//删除指定的Item
    private void applyAndAnimateRemovals(List<BatteryBean.data> newModels) {
        for (int i = batteryList.size() - 1; i >= 0;i++) {
            final BatteryBean.data battery = batteryList.get(i);
            if (!newModels.contains(battery)) {
                removewItem(i);
            }
        }
    }
    //添加指定的Item
    private void applyAndAnimateAdditions(List<BatteryBean.data> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final BatteryBean.data battery = batteryList.get(i);
            if (!batteryList.contains(battery)) {
                addItem(i, battery);
            }
        }
    }
    //动画变化指定的item
    private void applyAndAnimateMovedItems(List<BatteryBean.data> newModels) {
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final BatteryBean.data battery = batteryList.get(toPosition);
            final int fromPosition = batteryList.indexOf(battery);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveTtem(fromPosition, toPosition);
            }
        }
    }

    // 把选中的item从数据中删除
    public BatteryBean.data removewItem(int position) {
        // The data is removed before notifying so getItemCount already matches; an out-of-range
        // position makes remove throw before any notification.
        final BatteryBean.data battery =  batteryList.remove(position);
        notifyItemRemoved(position);
        return battery;
    }
    // 把选中的item添加到数据中
    public void addItem(int position, BatteryBean.data battery) {
        // A position equal to the current size appends; a larger one throws
        // IndexOutOfBoundsException.
        batteryList.add(position, battery);
        notifyItemInserted(position);
    }
    // 移动item
    public void moveTtem(int fromPosition, int toPosition) {
        // Remove then insert: moving 0 to 2 in [A,B,C] gives [B,C,A], which is what
        // notifyItemMoved(0, 2) describes.
        final BatteryBean.data battery = batteryList.remove(fromPosition);
        batteryList.add(toPosition, battery);
        notifyItemMoved(fromPosition, toPosition);
    }



    public interface OnQuantityDisplayClickListener {
        void onItemclick(View view,BatteryBean.data item);

    }

    //添加接口对象
    private OnQuantityDisplayClickListener displayClickListener = null;

    @Override
    public void onClick(View view) {
        // Card and relative_sy carry the same entry as tag, so only the view argument tells the
        // listener which one was tapped.
        if (displayClickListener != null)
            displayClickListener.onItemclick(view, (BatteryBean.data)view.getTag());
    }

    //添加set方法
    public void setDisplayClickListener(OnQuantityDisplayClickListener onClistener) {
        this.displayClickListener = onClistener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_quantitydisplay, null);
        view.setOnClickListener(this);
        return new QuantityDisplayHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuantityDisplayHolder) {
            quantityDisplayHolder = (QuantityDisplayHolder) holder;
            quantityDisplayHolder.quantity_item_text_name.setText(batteryList.get(position).getTerminalID());
            //--------------------------如果在充电的状态------------------------------
            try {
                // Only a value of 1 shows the icon. Both branches set visibility because a
                // recycled card keeps the previous entry's state; an exception here is printed and
                // binding continues.
                if (batteryList.get(position).isChargeState() == 1){
                    //充电中
                    quantityDisplayHolder.quantity_statue_img.setVisibility(View.VISIBLE);
                }else {
                    quantityDisplayHolder.quantity_statue_img.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // The fraction is turned into a truncated percent: 0.857 gives (int) 85.7 = 85%.
            quantityDisplayHolder.quantity_progress_temps.setText((int)(batteryList.get(position).getElectric()*100)+"%");
            quantityDisplayHolder.quantity_progress_vol.setText(context.getResources().getString(R.string.qua_dy)+batteryList.get(position).getVoltage()+"V");
            quantityDisplayHolder.text_quality_temperature.setText(context.getResources().getString(R.string.qua_wd)+batteryList.get(position).getTemperature()+"°C ");
            // setPercent gets the raw fraction, unlike the percentage text above.
            quantityDisplayHolder.mysinkingview.setPercent(batteryList.get(position).getElectric());
            //------------------------------如果只有一组电池的化，那就显示为elictric滚圆--------------------------------------
               if (batteryList!=null && batteryList.size()==1){
                   quantityDisplayHolder.quantity_circle_progress.setProgressWithAnimation((int)(batteryList.get(0).getElectric()*100));
                   quantityDisplayHolder.quantity_circle_progress.startProgressAnimation();
               }
            // onClick casts both tags back to BatteryBean.data.
            quantityDisplayHolder.itemView.setTag(batteryList.get(position));
            quantityDisplayHolder.relative_sy.setOnClickListener(this);
            quantityDisplayHolder.relative_sy.setTag(batteryList.get(position));

        }

    }

    @Override
    public int getItemCount() {
        return batteryList.size();
    }
}
