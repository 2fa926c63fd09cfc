/*
 * Shows a grid code-entry dialog, prefilled from passwordTxt, with a confirm button and an
 * optional cancel button. Confirm accepts only a code of exactly four characters after trimming
 * and passes it to the listener. Any other length leaves the dialog open. Cancel calls onCancel,
 * and every close path fires onDismiss. show() sets the content and a show listener before
 * showing, so input focus is requested once the window is up.
 */
package com.dravaro.light.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dravaro.light.R;
import com.jungly.gridpasswordview.GridPasswordView;

public class PasswordDialog {
    private Dialog mDialog;
    private View view;
    private Context mContext;
    private String titleTxt;
    private String passwordTxt;
    private String certainTxt;
    private String cancelTxt;
    private boolean showCancel;
    private GridPasswordView gpv_password;
    private OnEventListener onEventListener;

    public interface OnEventListener {

        void onDismiss();

        void onCertain(String password);

        void onCancel();
    }

    /**
     * The defaults are the title "Password", the labels "Confirm" and "Cancel", and a visible
     * cancel button.
     */
    public PasswordDialog(Context mContext, String passwordTxt) {
        this(mContext, "Password", passwordTxt, "Confirm", "Cancel", true);
    }

    public PasswordDialog(Context mContext, String passwordTxt, boolean showCancel) {
        this(mContext, "Password", passwordTxt, "Confirm", "Cancel", showCancel);
    }

    public PasswordDialog(Context mContext, String titleTxt, String passwordTxt, boolean showCancel) {
        this(mContext, titleTxt, passwordTxt, "Confirm", "Cancel", showCancel);
    }

    public PasswordDialog(Context mContext, String titleTxt, String passwordTxt, String certainTxt, String cancelTxt, boolean showCancel) {
        this.mContext = mContext;
        this.titleTxt = titleTxt;
        this.passwordTxt = passwordTxt;
        this.certainTxt = certainTxt;
        this.cancelTxt = cancelTxt;
        this.showCancel = showCancel;
        init();
    }

    private void init() {
        mDialog = new Dialog(mContext, R.style.edit_dialog);
        mDialog.setCanceledOnTouchOutside(false);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_password, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        gpv_password = view.findViewById(R.id.gpv_password);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        View vertical_line = view.findViewById(R.id.vertical_line);

        tv_title.setText(titleTxt);
        // The grid starts with the given code already filled in.
        gpv_password.setPassword(passwordTxt);
        tv_confirm.setText(certainTxt);
        tv_cancel.setText(cancelTxt);

        if (showCancel) {
            tv_cancel.setVisibility(View.VISIBLE);
            vertical_line.setVisibility(View.VISIBLE);
        } else {
            tv_cancel.setVisibility(View.GONE);
            vertical_line.setVisibility(View.GONE);
        }


        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, "12 " trims to "12", which has length 2, so the click is ignored;
                // "1234" passes. The user gets no message.
                if (gpv_password.getPassWord().trim().length() != 4) {
                    return;
                }
                if (onEventListener != null) {
                    // The value is read and trimmed again, so it matches the value that was
                    // checked.
                    onEventListener.onCertain(gpv_password.getPassWord().trim());
                }
                // The dialog is dismissed after the callback, so onDismiss follows onCertain.
                mDialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEventListener != null) {
                    onEventListener.onCancel();
                }
                mDialog.dismiss();
            }
        });

        // This also runs when the back key closes the dialog, with no onCertain or onCancel.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onEventListener != null) {
                    onEventListener.onDismiss();
                }
            }
        });

    }

    public void show() {
        // Here the content and the show listener are set before show(), so the focus request runs
        // once the window is on screen. Each call to show() sets the listener again.
        mDialog.setContentView(view);
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Focus moves to the grid's input only once the dialog is actually showing.
                gpv_password.forceInputViewGetFocus();
            }
        });
        mDialog.show();

    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }
}
