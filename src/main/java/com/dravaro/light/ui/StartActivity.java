/*
 * Launch screen that checks BLE support and requests the Bluetooth permissions that suit the
 * running Android version. If Bluetooth is off it asks the user to turn it on, and it opens
 * MainActivity 2000 ms after Bluetooth is confirmed enabled. Every path forward goes through the
 * handler's delayed MSG_TO_MAIN, and onDestroy clears those pending messages. On Android 12 and
 * later, initValue also replaces the system splash exit with a short slide-up animation.
 */
package com.dravaro.light.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.window.SplashScreen;
import android.window.SplashScreenView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;

import com.dravaro.light.R;
import com.dravaro.light.base.BaseActivity;
import com.clj.fastble.BleManager;
import com.ph.permissions.HPermissions;
import com.ph.permissions.OnPermission;

import java.util.List;

public class StartActivity extends BaseActivity {
    private final int MSG_TO_MAIN = 0x1001;
    /**
     * Any message finishes this activity, but only MSG_TO_MAIN starts MainActivity first, so the
     * launch screen leaves the back stack.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_TO_MAIN) {
                startActivity(new Intent(mContext, MainActivity.class));
            }
            finish();
            return true;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected boolean isDark() {
        return false;
    }

    @Override
    protected void initValue() {
        // SplashScreen and SplashScreenView exist only from API level S, so the exit animation is
        // set up only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            SplashScreen splashScreen = SplashScreenHelper.getSplashScreen(this);
            if (splashScreen != null) {
                splashScreen.setOnExitAnimationListener(new SplashScreen.OnExitAnimationListener() {
                    @Override
                    public void onSplashScreenExit(SplashScreenView splashScreenView) {
                        // Moves the splash view from 0 to minus its own height over 200 ms.
                        // AnticipateInterpolator first pulls it slightly back before it slides
                        // fully off the top.
                        ObjectAnimator slideUp = ObjectAnimator.ofFloat(splashScreenView, View.TRANSLATION_Y, 0, -splashScreenView.getHeight());
                        slideUp.setInterpolator(new AnticipateInterpolator());
                        slideUp.setDuration(200L);
                        slideUp.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The view is removed only when the animation ends, so it stays
                                // visible for the whole slide.
                                splashScreenView.remove();
                            }
                        });
                        slideUp.start();
                    }
                });
            }
        }
    }

    @Override
    protected void initView() {
        // Without BLE support only a toast is shown and no message is sent, so the screen stays
        // open.
        if (BleManager.getInstance().isSupportBle()) {
            // From API level S, scanning and connecting need the runtime BLUETOOTH_SCAN and
            // BLUETOOTH_CONNECT permissions. Older versions request BLUETOOTH, BLUETOOTH_ADMIN and
            // the location permissions instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                HPermissions.with(this)
                        .permission(Manifest.permission.BLUETOOTH_CONNECT)
                        .permission(Manifest.permission.BLUETOOTH_SCAN)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean all) {
                                // Bluetooth already on means the delayed switch to MainActivity is
                                // queued at once.
                                if (BleManager.getInstance().isBlueEnable()) {
                                    handler.sendEmptyMessageDelayed(MSG_TO_MAIN, 2000);
                                } else {
                                    // The result launcher is registered under the key
                                    // "enable_bluetooth" and launched at once with the system
                                    // enable request. Only RESULT_OK queues the switch, so a
                                    // refusal leaves this screen open.
                                    getActivityResultRegistry().register("enable_bluetooth", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                                        @Override
                                        public void onActivityResult(ActivityResult result) {
                                            if(result.getResultCode()== RESULT_OK){
                                                handler.sendEmptyMessageDelayed(MSG_TO_MAIN, 2000);
                                            }
                                        }
                                    }).launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean never) {
                                // When permission is denied only a toast is shown and nothing is
                                // sent to the handler.
                                showToast(R.string.error_open_bluetooth);
                            }
                        });

            } else {
                HPermissions.with(this)
                        .permission(Manifest.permission.BLUETOOTH)
                        .permission(Manifest.permission.BLUETOOTH_ADMIN)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean all) {
                                // Same flow as the API S branch: continue if Bluetooth is on,
                                // otherwise ask for it and continue only on RESULT_OK.
                                if (BleManager.getInstance().isBlueEnable()) {
                                    handler.sendEmptyMessageDelayed(MSG_TO_MAIN, 2000);
                                } else {
                                    getActivityResultRegistry().register("enable_bluetooth", new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                                        @Override
                                        public void onActivityResult(ActivityResult result) {
                                            if(result.getResultCode()== RESULT_OK){
                                                handler.sendEmptyMessageDelayed(MSG_TO_MAIN, 2000);
                                            }
                                        }
                                    }).launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean never) {
                                showToast(R.string.error_open_bluetooth);
                            }
                        });
            }

        } else {
            showToast(R.string.error_not_support_bluetooth);
        }
    }

    @Override
    protected void onDestroy() {
        // A screen left within the 2000 ms delay no longer opens MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
