/*
 * Shows an edit screen for the user, picked by Currency.MODIFY_TYPE: 2 gives the profile fragment
 * with its title, and any other value gives the password fragment. That password fragment carries
 * one title for 0 and another for every other value. The close button only finishes the activity.
 */
package com.sytetor.anbattery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytetor.anbattery.util.Currency;
import com.sytetor.anbattery.view.ModifyInformationFragment;
import com.sytetor.anbattery.view.ModifyPasswordFragment;

public class UserInformationModifyActivity extends BaseActivity{
    private TextView textView_title;
    private FragmentManager fragmentManager;
    private ModifyPasswordFragment modifyPasswordFragment;
    private ModifyInformationFragment modifyInformationFragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_motify);
        textView_title = (TextView)findViewById(R.id.aabattery_title);
        ImageView imageView_right = (ImageView)findViewById(R.id.aabattery_right_title);
        imageView_right.setVisibility(View.GONE);
        ImageView imageView_finish = (ImageView)findViewById(R.id.aabattery_finish);
        // Closing saves nothing here; it simply finishes the activity.
        imageView_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fragmentManager =getSupportFragmentManager();
        // The fragment is added, not replaced, because information_lin_cation is empty at
        // creation. A recreated activity keeps the fragment that the fragment manager restored.
        if (Currency.MODIFY_TYPE  == 2){
            textView_title.setText(getResources().getString(R.string.inf_wdzl));
            modifyInformationFragment = new ModifyInformationFragment();
            if (savedInstanceState == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.information_lin_cation,modifyInformationFragment);
                ft.commit();
            }
        }
        else {
            // Types 0 and every value other than 2 share the password fragment and differ only in
            // the title.
            if(Currency.MODIFY_TYPE ==0){
                textView_title.setText(getResources().getString(R.string.inf_xgmm));}
            else{
                textView_title.setText(getResources().getString(R.string.inf_xgzh));}
            modifyPasswordFragment = new ModifyPasswordFragment();
            if (savedInstanceState == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(R.id.information_lin_cation,modifyPasswordFragment);
                ft.commit();
            }
        }

    }
}
