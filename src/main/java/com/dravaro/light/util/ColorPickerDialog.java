/*
 * Shows a dialog that holds a color picker and passes each color it reports to a listener as
 * separate red, green and blue values. The constructor builds the dialog and wires the picker
 * callback at once. The callback reads the listener field each time it fires, so a listener set
 * later still gets colors. show() puts the inflated view into the dialog after the dialog is
 * shown.
 */
package com.dravaro.light.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.dravaro.light.R;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;

public class ColorPickerDialog {
    private Dialog mDialog;
    private View view;
    private Context mContext;
    private OnColorChangeEventListener onColorChangeEventListener;
    private ColorPickerView color_picker;

    public interface OnColorChangeEventListener {
        void onColorChange(int red,int green,int blue);
    }

    public ColorPickerDialog(Context mContext) {
        this.mContext = mContext;
        init();
    }

    protected void init() {
        mDialog = new Dialog(mContext, R.style.edit_dialog);
        mDialog.setCanceledOnTouchOutside(true);
        view = LayoutInflater.from(mContext).inflate(R.layout.dialog_color_picker, null);
        color_picker = view.findViewById(R.id.color_picker);
        color_picker.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(int color, boolean fromUser) {
                // With no listener set, picked colors are dropped.
                if (onColorChangeEventListener != null) {
                    // The color int is split into its channels and alpha is discarded; for
                    // example, 0xFF336699 gives red 51, green 102 and blue 153.
                    onColorChangeEventListener.onColorChange(Color.red(color),Color.green(color),Color.blue(color));
                }
            }
        });
    }

    public void show() {
        mDialog.show();
        mDialog.setContentView(view);
    }

    public void setOnColorChangeEventListener(OnColorChangeEventListener onColorChangeEventListener) {
        this.onColorChangeEventListener = onColorChangeEventListener;
    }

}
