package com.dravaro.light.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/**
 * Base for screens: sets the layout, then runs initValue, initView and initEvent once, and keeps
 * the activity in ActivityManager while it lives.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Context mContext;
    protected Toast toast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registered before the layout and init hooks run, so code they trigger already finds this
        // activity as current.
        ActivityManager.getInstance().add(this);
        // Dark pages ask for dark status bar icons; a page that is not dark keeps light ones.
        getWindow().getDecorView().setSystemUiVisibility(isDark() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        // The layout is set before the init hooks so that $() inside them finds the views.
        setContentView(getLayoutId());
        initValue();
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the manager never returns an activity that is being
        // torn down.
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * Pages that are not dark override this to return false.
     */
    protected boolean isDark() {
        return true;
    }

    protected abstract int getLayoutId();

    protected abstract void initValue();

    protected abstract void initView();

    protected void initEvent() {
    }

    protected <T extends View> T $(int resId) {
        return findViewById(resId);
    }

    /**
     * One Toast is reused, so a new message replaces the shown one instead of queueing behind it.
     */
    protected void showToast(int resId) {
        if (toast == null) {
            toast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }
}
