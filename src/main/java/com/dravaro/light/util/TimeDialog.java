/*
 * Wraps a Dialog around a TimePicker, a title and confirm and cancel views, all built once in the
 * constructor and started from the given date's hour and minute. Confirm passes the picker's hour
 * and minute to the listener and dismisses. Cancel calls onCancel and dismisses. Every dismissal,
 * including those two, then calls onDismiss. The listener can be set at any time before a click,
 * since each handler reads the field when it runs. show displays the dialog and then sets the
 * inflated view as its content.
 */
package com.dravaro.light.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravaro.light.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Time picker dialog: like DateTimeDialog without the date, shown in 12-hour form unless
 * set24Hour(true) is called.
 */
public class TimeDialog {
    private Dialog mDialog;
    private View view;
    private Context mContext;
    private String titleTxt;
    private Date date;
    private String certainTxt;
    private String cancelTxt;
    private boolean showCancel;
    private TimePicker timePicker;
    private OnEventListener onEventListener;

    public interface OnEventListener {

        void onDismiss();

        void onCertain(int hour, int min);

        void onCancel();
    }

    /**
     * date must not be null, since init passes it to Calendar.setTime; init runs here, so
     * set24Hour and show can use the picker straight after construction.
     */
    public TimeDialog(Context mContext, String titleTxt, Date date, String certainTxt, String cancelTxt, boolean showCancel) {
        this.mContext = mContext;
        this.titleTxt = titleTxt;
        this.date = date;
        this.certainTxt = certainTxt;
        this.cancelTxt = cancelTxt;
        this.showCancel = showCancel;
        init();
    }

    private void init() {
        // A touch outside the dialog does not close it.
        mDialog = new Dialog(mContext, R.style.edit_dialog);
        mDialog.setCanceledOnTouchOutside(false);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_time, null);

        TextView tv_title = view.findViewById(R.id.tv_title);
        timePicker = view.findViewById(R.id.timePicker);

        // Only the hour and minute are taken from the date; a date at 18:05 starts the picker at
        // hour 18, minute 5, shown as 6:05 PM in the 12-hour form.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        timePicker.setIs24HourView(false);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        View vertical_line = view.findViewById(R.id.vertical_line);

        tv_title.setText(titleTxt);
        tv_confirm.setText(certainTxt);
        tv_cancel.setText(cancelTxt);
        // With showCancel false, both the cancel view and the divider beside it are gone, which
        // leaves confirm alone.
        tv_cancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        vertical_line.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onEventListener != null) {
                    // The hour is 0 to 23 in both the 12-hour and the 24-hour form.
                    onEventListener.onCertain(timePicker.getHour(), timePicker.getMinute());
                }
                // dismiss runs after onCertain, so the listener sees onCertain before onDismiss.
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

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (onEventListener != null) {
                    onEventListener.onDismiss();
                }
            }
        });
    }

    public void set24Hour(boolean is24Hour) {
        timePicker.setIs24HourView(is24Hour);
    }

    public void show() {
        mDialog.show();
        mDialog.setContentView(view);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }
}
