/*
 * A two-button switch inflated from a layout, holding an int value that starts at value1. A click
 * calls select, which does nothing when the value is unchanged; otherwise it stores the value
 * through setValue, repaints both buttons and then tells the listener. setValue and the enable
 * setters only repaint. Each repaint colours both buttons from the current value and their enabled
 * state.
 */
package com.dravaro.light.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dravaro.light.R;

/**
 * Two-option switch: btn1 stands for value1, btn2 for value2 (attrs text1/text2/value1/value2).
 * setValue only redraws; a click on the other option changes the value and tells the listener.
 */
public class Toggle2 extends LinearLayout {
    private final Button btn1;
    private final Button btn2;
    private final int value1;
    private final int value2;
    private int value;
    private OnValueChangeListener onValueChangeListener;

    public interface OnValueChangeListener {
        void onValueChange(int value);
    }

    public Toggle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_toggle, this, true);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Toggle2);
        btn1.setText(a.getString(R.styleable.Toggle2_text1));
        btn2.setText(a.getString(R.styleable.Toggle2_text2));
        // Without these attributes the values are 1 and 2; a missing text1 or text2 is read as
        // null.
        value1 = a.getInt(R.styleable.Toggle2_value1, 1);
        value2 = a.getInt(R.styleable.Toggle2_value2, 2);
        // recycle must come after the last read from the array.
        a.recycle();
        value = value1;
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(value1);
            }
        });
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(value2);
            }
        });
        update();
    }

    private void select(int newValue) {
        // Tapping the button that is already chosen is ignored, so the listener fires only on a
        // real change.
        if (newValue == value) {
            return;
        }
        setValue(newValue);
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChange(value);
        }
    }

    /**
     * Any int is accepted; a value equal to neither option leaves both buttons unselected, and if
     * value1 equals value2 both show as selected.
     */
    public void setValue(int value) {
        this.value = value;
        update();
    }

    public int getValue() {
        return value;
    }

    public void setBtnEnable1(boolean enable) {
        btn1.setEnabled(enable);
        // The repaint is needed so a disabled button turns grey at once, whatever its selection.
        update();
    }

    public void setBtnEnable2(boolean enable) {
        btn2.setEnabled(enable);
        update();
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    /**
     * The chosen option is yellow on black text, the other one light on dark, a disabled one grey.
     */
    private void update() {
        paint(btn1, value == value1);
        paint(btn2, value == value2);
    }

    private void paint(Button btn, boolean selected) {
        // Enabled state is checked first, so a button that is selected but disabled still gets the
        // disabled colours.
        int bg = !btn.isEnabled() ? R.color.toggle2_disable_black : selected ? R.color.primary_yellow : R.color.toggle2_background;
        btn.setBackgroundColor(ContextCompat.getColor(getContext(), bg));
        btn.setTextColor(ContextCompat.getColor(getContext(), !btn.isEnabled() ? R.color.tab_text_disabled : selected ? R.color.black : R.color.white));
    }
}
