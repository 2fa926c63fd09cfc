/*
 * Shows a single loading dialog held in a static field. showLoad creates a new instance only when
 * no dialog is showing, and each new instance shows itself at once. Each show queues a timeout on
 * a static handler; after 20 seconds it calls dismissLoad, which closes the dialog, clears the
 * field and removes the queued timeout. The handler is created without a Looper argument, so it
 * binds to the looper of the thread that first loads this class.
 */
package com.dravaro.light.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dravaro.light.R;

public class LoadDialog {
    private static final String TAG = "LoadDialog";
    protected static final int MSG_TIME_OUT = 0x9900;
    /**
     * Only MSG_TIME_OUT does anything; returning true marks every message as handled.
     */
    private static final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_OUT:
                    LoadDialog.dismissLoad();
                    break;
            }
            return true;
        }
    });
    private static Dialog mDialog;
    private View view;
    private Context mContext;
    private String msg;
    private boolean canCancel;

    public static void showLoad(Context context) {
        // This uses the default loading text and does not close on a touch outside.
        showLoad(context, context.getString(R.string.loading), false);
    }

    public static void showLoad(Context context, String msg, boolean canCancel) {
        // While a dialog is showing the call is ignored, so the new message text is not applied.
        if (mDialog == null || !mDialog.isShowing()) {
            new LoadDialog(context, msg, canCancel);
        }
    }

    private LoadDialog(Context mContext, String msg, boolean canCancel) {
        this.mContext = mContext;
        this.msg = msg;
        this.canCancel = canCancel;
        init();
    }

    private void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_load, null);
        TextView tv_remain = view.findViewById(R.id.tv_remain);
        tv_remain.setText(msg);
        // The new dialog replaces whatever the static field held before.
        mDialog = new Dialog(mContext, R.style.load_dialog);
        mDialog.setContentView(view);
        // canCancel only controls touches outside the dialog; the back key can still cancel it.
        mDialog.setCanceledOnTouchOutside(canCancel);
        // Closed with the back key or a touch outside, the dialog's timeout goes with it.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mHandler.removeMessages(MSG_TIME_OUT);
            }
        });
        show();

    }

    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            // The timeout is 20 * 1000 = 20000 ms.
            mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_TIME_OUT), 20 * 1000);
            Window dialogWindow = mDialog.getWindow();
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            // The window is resized to 120 dp square after it is shown.
            attributes.height = BaseUtils.dp2px(120);
            attributes.width = BaseUtils.dp2px(120);
            dialogWindow.setAttributes(attributes);
        }
    }

    public static void dismissLoad() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Drops the closed dialog, so the activity it was shown from is not held.
            mDialog = null;
            // Removing the queued timeout stops an old message from closing a dialog opened later.
            mHandler.removeMessages(MSG_TIME_OUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
