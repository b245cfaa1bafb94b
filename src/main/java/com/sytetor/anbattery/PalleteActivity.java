/*
 * Displays the activity_pallete layout and adds no behaviour of its own to BaseActivity.
 */
package com.sytetor.anbattery;

import android.os.Bundle;

public class PalleteActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pallete);
    }
}
