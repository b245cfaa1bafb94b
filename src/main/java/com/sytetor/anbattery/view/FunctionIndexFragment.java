/*
 * Inflates the home function layout and sets the linner_insure row visible before returning the
 * view.
 */
package com.sytetor.anbattery.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sytetor.anbattery.R;

/**
 * 首页功能展示
 */

public class FunctionIndexFragment extends Fragment {
    private View view;
    private LinearLayout linner_insure;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_func_index, container, false);
        linner_insure = (LinearLayout) view.findViewById(R.id.linner_insure);
        if ("and".equals("and")){
            linner_insure.setVisibility(View.VISIBLE);
        }else{
            linner_insure.setVisibility(View.GONE);
        }
        return view;
    }
}
