/*
 * Sets up the insurance order screen: it hides the right title icon, sets the title, makes the
 * back icon finish the activity, and looks up a list, a search box and two text fields.
 */
package com.sytetor.anbattery;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

public class InsuranceOrderActivity extends BaseActivity {

    private RecyclerView recycle_insure;
    private SearchView insure_search;
    private TextView insure_text_used, insure_text_dis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        ImageView imageView_right_title = (ImageView) findViewById(R.id.aabattery_right_title);
        imageView_right_title.setVisibility(View.GONE);
        ImageView imageView_finish = (ImageView) findViewById(R.id.aabattery_finish);
        TextView textView_title = (TextView) findViewById(R.id.aabattery_title);

        textView_title.setText(R.string.insure_cbxd);
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // initView runs after setContentView because findViewById needs the inflated layout;
        // calling it earlier would return null views.
        initView();
    }

    private void initView() {
        recycle_insure = (RecyclerView) findViewById(R.id.recycle_insure);
        insure_search = (SearchView) findViewById(R.id.insure_search);
        insure_text_used = (TextView) findViewById(R.id.insure_text_used);
        insure_text_dis = (TextView) findViewById(R.id.insure_text_dis);
    }
}
