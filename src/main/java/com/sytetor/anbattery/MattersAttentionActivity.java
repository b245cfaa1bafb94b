/*
 * Shows the notes screen from activity_attention, titles it with atten_zysx, hides the right title
 * icon and finishes when the back icon is tapped; it has no other logic.
 */
package com.sytetor.anbattery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 注意事项界面
 */
public class MattersAttentionActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        TextView title= (TextView) findViewById(R.id.aabattery_title);
        title.setText(R.string.atten_zysx);
        ImageView  imageView_right= (ImageView) findViewById(R.id.aabattery_right_title);
        imageView_right.setVisibility(View.GONE);
        ImageView imageView_finish= (ImageView) findViewById(R.id.aabattery_finish);
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
