/*
 * Lets the user turn three presets on or off, then save or cancel. Clicking a row flips that row's
 * flag and swaps its icon between the select and unselect drawables. Save passes the three flags
 * to the listener and dismisses the dialog; cancel only dismisses. The flags start false and live
 * in the instance, so showing the same instance again keeps the earlier toggles.
 */
package com.dravaro.light.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravaro.light.R;

public class PresetDialog {
    private Dialog mDialog;
    private View view;
    private Context mContext;
    /**
     * The flags hold the choices that save reports; the icons are set alongside them on each
     * click.
     */
    private boolean isPreset1 = false;
    private boolean isPreset2 = false;
    private boolean isPreset3 = false;
    private LinearLayout ll_preset1;
    private LinearLayout ll_preset2;
    private LinearLayout ll_preset3;
    private ImageView iv_preset1;
    private ImageView iv_preset2;
    private ImageView iv_preset3;
    private TextView tv_cancel;
    private TextView tv_save;
    private OnEventListener onEventListener;

    public interface OnEventListener {
        void onCertain(boolean preset1,boolean preset2,boolean preset3);
    }

    public PresetDialog(Context mContext) {
        this.mContext = mContext;
        init();
    }

    protected void init() {
        mDialog = new Dialog(mContext, R.style.edit_dialog);
        mDialog.setCanceledOnTouchOutside(false);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_preset, null);
        ll_preset1 = view.findViewById(R.id.ll_preset1);
        ll_preset2 = view.findViewById(R.id.ll_preset2);
        ll_preset3 = view.findViewById(R.id.ll_preset3);
        iv_preset1 = view.findViewById(R.id.iv_preset1);
        iv_preset2 = view.findViewById(R.id.iv_preset2);
        iv_preset3 = view.findViewById(R.id.iv_preset3);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_save = view.findViewById(R.id.tv_save);

        ll_preset1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and the icon change together, so a second click returns the row to its
                // earlier state.
                if (isPreset1) {
                    isPreset1 = false;
                    iv_preset1.setImageResource(R.drawable.unselect);
                } else {
                    isPreset1 = true;
                    iv_preset1.setImageResource(R.drawable.select);
                }
            }
        });
        ll_preset2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPreset2) {
                    isPreset2 = false;
                    iv_preset2.setImageResource(R.drawable.unselect);
                } else {
                    isPreset2 = true;
                    iv_preset2.setImageResource(R.drawable.select);
                }
            }
        });
        ll_preset3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPreset3) {
                    isPreset3 = false;
                    iv_preset3.setImageResource(R.drawable.unselect);
                } else {
                    isPreset3 = true;
                    iv_preset3.setImageResource(R.drawable.select);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel gives no callback, and the toggled flags stay in the instance.
                mDialog.dismiss();
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onEventListener!=null){
                    // For example, toggling rows 1 and 3 reports (true, false, true).
                    onEventListener.onCertain(isPreset1,isPreset2,isPreset3);
                }
                mDialog.dismiss();
            }
        });
    }

    public void show() {
        mDialog.show();
        // As in the other dialogs here, the view is attached after the dialog is shown.
        mDialog.setContentView(view);

    }

    /**
     * The listener is read at click time, so it may be set after construction.
     */
    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }
}
