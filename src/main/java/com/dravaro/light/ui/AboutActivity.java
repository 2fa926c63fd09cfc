/*
 * Shows the about screen: a version line read from the installed package, with empty text if that
 * lookup throws, and a Back view that finishes the activity.
 */
package com.dravaro.light.ui;

import android.view.View;
import android.widget.TextView;

import com.dravaro.light.R;
import com.dravaro.light.base.BaseActivity;

/**
 * About screen: logo, app name, version and copyright; Back closes it.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void initView() {
        TextView tv_version = $(R.id.tv_version);
        // Any failure of the package lookup leaves the version line blank rather than stopping the
        // screen.
        try {
            tv_version.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            tv_version.setText("");
        }
        $(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
