/*
 * Shows a text-entry dialog with a title, an optional subtitle, a prefilled field and a confirm
 * button, with an optional cancel button. The shorter constructors fill in default English labels
 * and an empty subtitle, then chain to the full constructor, which builds the view at once through
 * init. Confirm passes the trimmed text to the listener, and cancel calls onCancel. Both then
 * dismiss the dialog, which also fires onDismiss.
 */
package com.dravaro.light.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravaro.light.R;

public class EditDialog {
    private Dialog mDialog;
    private View view;
    private Context mContext;
    private String titleTxt;
    private String subtitleTxt;
    private String nameTxt;
    private String certainTxt;
    private String cancelTxt;
    private boolean showCancel;
    private EditText et_name;
    private OnEventListener onEventListener;

    public interface OnEventListener {

        void onDismiss();

        void onCertain(String name);

        void onCancel();
    }

    /**
     * The defaults are the title "Edit", no subtitle, the labels "Confirm" and "Cancel", and a
     * visible cancel button.
     */
    public EditDialog(Context mContext, String nameTxt) {
        this(mContext, "Edit", "", nameTxt, "Confirm", "Cancel", true);
    }

    public EditDialog(Context mContext, String nameTxt, boolean showCancel) {
        this(mContext, "Edit", "", nameTxt, "Confirm", "Cancel", showCancel);
    }

    public EditDialog(Context mContext, String titleTxt, String nameTxt, boolean showCancel) {
        this(mContext, titleTxt, "", nameTxt, "Confirm", "Cancel", showCancel);
    }

    /**
     * subtitleTxt must not be null, because init calls isEmpty on it.
     */
    public EditDialog(Context mContext, String titleTxt, String subtitleTxt, String nameTxt, String certainTxt, String cancelTxt, boolean showCancel) {
        this.mContext = mContext;
        this.titleTxt = titleTxt;
        this.subtitleTxt = subtitleTxt;
        this.nameTxt = nameTxt;
        this.certainTxt = certainTxt;
        this.cancelTxt = cancelTxt;
        this.showCancel = showCancel;
        init();
    }

    private void init() {
        mDialog = new Dialog(mContext, R.style.edit_dialog);
        mDialog.setCanceledOnTouchOutside(false);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit, null);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_subtitle = view.findViewById(R.id.tv_subtitle);
        et_name = view.findViewById(R.id.et_name);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        View vertical_line = view.findViewById(R.id.vertical_line);

        // An empty subtitle hides its view rather than leaving a blank row.
        if (subtitleTxt.isEmpty()) {
            tv_subtitle.setVisibility(View.GONE);
        } else {
            tv_subtitle.setText(subtitleTxt);
        }
        tv_title.setText(titleTxt);
        et_name.setText(nameTxt);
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
                if (onEventListener != null) {
                    // Whitespace is trimmed, so "  Lamp 1 " becomes "Lamp 1". A blank field
                    // reaches the listener as an empty string.
                    onEventListener.onCertain(et_name.getText().toString().trim());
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
                // After cancel, the listener gets onCancel and then onDismiss.
                mDialog.dismiss();
            }
        });

        // This also fires when the back key closes the dialog, which reports neither onCertain nor
        // onCancel.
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
        mDialog.show();
        mDialog.setContentView(view);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }
}
