/*
 * Lets the user pick a date and a time, starting from a given Date, within a window from now to
 * one month ahead. There is a confirm button and an optional cancel button. Confirm sends the
 * picked year, month, day, hour and minute to the listener, and cancel calls onCancel. Both then
 * dismiss the dialog, which fires onDismiss through the dismiss listener. The constructor builds
 * everything, so the date must be ready when the dialog is created. show() then puts the view into
 * the dialog.
 */
package com.dravaro.light.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravaro.light.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialog {
    private Dialog mDialog;
    private View view;
    private Context mContext;
    private String titleTxt;
    private Date date;
    private String certainTxt;
    private String cancelTxt;
    private boolean showCancel;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private OnEventListener onEventListener;

    public interface OnEventListener {

        void onDismiss();

        void onCertain(int year, int month, int day, int hour, int minute);

        void onCancel();
    }

    public DateTimeDialog(Context mContext, String titleTxt, Date date, String certainTxt, String cancelTxt, boolean showCancel) {
        this.mContext = mContext;
        this.titleTxt = titleTxt;
        this.date = date;
        this.certainTxt = certainTxt;
        this.cancelTxt = cancelTxt;
        this.showCancel = showCancel;
        init();
    }
    private void init() {
        mDialog = new Dialog(mContext, R.style.edit_dialog);
        // A touch outside does not close the dialog, but the back key still can. That path reaches
        // onDismiss without onCertain or onCancel.
        mDialog.setCanceledOnTouchOutside(false);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_datetime, null);

        TextView tv_title = view.findViewById(R.id.tv_title);
        datePicker = view.findViewById(R.id.datePicker);
        timePicker = view.findViewById(R.id.timePicker);

        Calendar calendar = Calendar.getInstance();
        // The pickers are preset from this calendar, so date must not be null.
        calendar.setTime(date);
        // Calendar.MONTH is zero-based, and DatePicker uses the same scale, so the value passes
        // straight through. The change listener does nothing.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

            }
        });
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        // This only changes how the hour is shown; getCurrentHour still gives 0 to 23.
        timePicker.setIs24HourView(false);

        // Dates run from the current moment to the same moment one month later. Calendar clamps
        // the end, so January 31 plus one month gives the last day of February.
        datePicker.setMinDate(Calendar.getInstance().getTime().getTime());
        Calendar maxDateCalendar = Calendar.getInstance();
        maxDateCalendar.add(Calendar.MONTH,1);
        datePicker.setMaxDate(maxDateCalendar.getTime().getTime());


        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        View vertical_line = view.findViewById(R.id.vertical_line);

        tv_title.setText(titleTxt);
        tv_confirm.setText(certainTxt);
        tv_cancel.setText(cancelTxt);

        // The cancel button and its divider line are shown or hidden together.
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
                    // The month stays zero-based, so March arrives as 2, and the hour is on the
                    // 24-hour scale.
                    onEventListener.onCertain(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
                // The dialog is dismissed after the callback, so the listener gets onCertain first
                // and then onDismiss.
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

    public void show() {
        mDialog.show();
        mDialog.setContentView(view);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }
}
