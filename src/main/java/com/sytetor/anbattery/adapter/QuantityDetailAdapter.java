/*
 * RecyclerView adapter that shows one row per float in the given list, with the row number, that
 * float in volts, and a temperature and charge percentage that come from a single BatteryBean.data
 * shared by all rows. onCreateViewHolder inflates each row and makes the adapter its click
 * listener. onBindViewHolder fills the holder and tags the row with its float, which onClick hands
 * to the listener set through setQuantityDetailOnClistener.
 */
package com.sytetor.anbattery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytetor.anbattery.R;
import com.sytetor.anbattery.entity.BatteryBean;
import com.sytetor.anbattery.util.Currency;

import java.util.List;

/*
* 电量的详细内容：每组电池的电压
* */
public class QuantityDetailAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private List<Float> deatilList;
    private Context mContext;

    private QuantityDetailHolder detailHolder;

    private BatteryBean.data mydata;

    public QuantityDetailAdapter(List<Float> deatilList,BatteryBean.data data,Context mContext){
        this.deatilList = deatilList;
        this.mydata = data;
        this.mContext = mContext;
    }

    //rv的接口
    public QuantityDetailOnClistener detailOnClistener = null;

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a listener has been set.
        if (detailOnClistener != null)
            detailOnClistener.onItemClick(view, (Float)view.getTag());
    }

    public interface QuantityDetailOnClistener {
        void onItemClick(View view, Float item);

    }
    public void setQuantityDetailOnClistener(QuantityDetailOnClistener onClistener) {
        this.detailOnClistener = onClistener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View  view =  LayoutInflater.from(mContext).inflate(R.layout.item_quantitydetail,null);
        view.setOnClickListener(this);
        return new QuantityDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       if (holder instanceof QuantityDetailHolder){
           detailHolder  = (QuantityDetailHolder) holder;
           // Rows are numbered from 1: position 0 shows the item_dc string followed by 1.
           detailHolder.text_detail_num.setText(mContext.getResources().getString(R.string.item_dc)+(position+1));
           detailHolder.text_detail_vol.setText(String.valueOf(deatilList.get(position))+"V");
           detailHolder.text_detail_tem.setText(mydata.getTemperature()+"℃");
           // Electric is multiplied by 100, so 0.85 is passed to Currency.formatFloadt as 85.0.
           // Every row shows the same value because it comes from mydata, not from the list.
           detailHolder.text_detail_quantity.setText(Currency.formatFloadt(mydata.getElectric()*100)+"%");
           // onClick casts this tag back to Float, so it must stay a Float.
           detailHolder.itemView.setTag(deatilList.get(position));
       }

    }

    @Override
    public int getItemCount() {
        return deatilList.size();
    }



}
