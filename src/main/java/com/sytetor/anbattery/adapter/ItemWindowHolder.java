/*
 * Plain holder of nine public TextView fields with no constructor; callers must find and assign
 * each view themselves.
 */
package com.sytetor.anbattery.adapter;

import android.widget.TextView;

public class ItemWindowHolder {
   public TextView item_window_trackname,item_window_tracktime,item_window_tracklocaltime,item_window_tracckv,item_window_traccktyp,item_window_trackgps,item_window_trackdis,item_window_trackimei,
           item_window_trackaddr;
}
