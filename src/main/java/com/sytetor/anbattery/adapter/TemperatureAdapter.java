/*
 * RecyclerView adapter showing one row per float reading, labelled as a numbered temperature
 * sensor with its value in degrees Celsius. Rows are inflated with the adapter as click listener,
 * each bound row is tagged with its Float, and onClick hands that Float to the listener registered
 * through setQuantityDetailOnClistener.
 */
package com.sytetor.anbattery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytetor.anbattery.R;

import java.util.List;

public class TemperatureAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<Float> deatilList;
    private Context mContext;

    private TemperayureHolder detailHolder;

    public TemperatureAdapter(List<Float> deatilList,Context mContext){
        this.deatilList = deatilList;
        this.mContext = mContext;
    }

    //rv的接口
    public QuantityDetailOnClistener detailOnClistener = null;

    @Override
    public void onClick(View view) {
        if (detailOnClistener != null)
            detailOnClistener.onItemClick(view, (Float)view.getTag());
    }

    /**
     * This nested interface is a separate type from QuantityDetailAdapter's one of the same name,
     * so a listener written for one adapter cannot be passed to the other.
     */
    public interface QuantityDetailOnClistener {
        void onItemClick(View view, Float item);

    }
    public void setQuantityDetailOnClistener(QuantityDetailOnClistener onClistener) {
        this.detailOnClistener = onClistener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View  view =  LayoutInflater.from(mContext).inflate(R.layout.item_quantitytemp,null);
        view.setOnClickListener(this);
        return new TemperayureHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       if (holder instanceof TemperayureHolder){
           detailHolder  = (TemperayureHolder) holder;
           // Sensor numbers start at 1, so position 2 shows sensor 3. The labels here are fixed
           // strings, not resources.
           detailHolder.textView_temp_name.setText("温度传感器"+(position+1));
           detailHolder.textView_temp_num.setText("温度:"+String.valueOf(deatilList.get(position))+"℃");
           detailHolder.itemView.setTag(deatilList.get(position));

       }

    }

    @Override
    public int getItemCount() {
        return deatilList.size();
    }

}
