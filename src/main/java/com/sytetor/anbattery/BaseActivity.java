package com.sytetor.anbattery;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有界面的基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 设置内容根布局是否为系统状态栏留出空间
     */
    public void setFitsSystemWindows(Activity activity, boolean fits) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View root = content.getChildAt(0);
        if (root != null) {
            root.setFitsSystemWindows(fits);
        }
    }

    /**
     * 检测应用是否安装. An app counts as installed when the package manager knows it; the map and
     * repair screens ask before they open Baidu or Gaode navigation.
     */
    protected boolean isInstallByread(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
