/*
 * Builds a colour picker dialog from the Builder's settings each time show is called, inflating a
 * fresh layout and replacing the dialog field. A touch listener on the wheel, and on the
 * brightness slider when it is enabled, records whether the latest touch action was a release. The
 * colour listener updates the indicator and hex text, passes every colour to onColor, and turns
 * the first user colour after a release into onColorPicked. OK reports the wheel's current colour
 * and dismisses; Cancel and a touch outside dismiss without calling the observer.
 */
package com.dravaro.light.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravaro.light.R;
import com.dravaro.light.util.BaseUtils;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorListener;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import java.util.Locale;

/**
 * Colour wheel popup. While the user drags, each colour goes to onColor; when a drag ends, or OK
 * is pressed, the colour goes to onColorPicked with isDragEnd true.
 */
public class MyColorPickerPopup {
    private final Builder builder;
    private Dialog dialog;

    public interface ColorPickerObserver {
        void onColorPicked(int color, boolean isDragEnd);

        void onColor(int color, boolean fromUser, boolean isDragEnd);
    }

    private MyColorPickerPopup(Builder builder) {
        this.builder = builder;
    }

    /**
     * observer must not be null, since the colour listener and OK call it without a check.
     */
    public void show(final ColorPickerObserver observer) {
        Context context = builder.context;
        dialog = new Dialog(context, R.style.edit_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.my_view_color_picker_popup, null);
        final ColorPickerView colorPickerView = root.findViewById(R.id.colorPickerView);
        final View colorIndicator = root.findViewById(R.id.colorIndicator);
        final TextView colorHex = root.findViewById(R.id.colorHex);
        colorIndicator.setVisibility(builder.showIndicator ? View.VISIBLE : View.GONE);
        colorHex.setVisibility(builder.showValue ? View.VISIBLE : View.GONE);

        // A drag ends with the colour that the picker reports for the release, the one it shows.
        final boolean[] released = {false};
        View.OnTouchListener dragEnd = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch action overwrites the flag, so only a release leaves it true and a
                // later down or move clears it.
                released[0] = event.getActionMasked() == MotionEvent.ACTION_UP;
                // Returning false leaves the touch to the view's own handling, so dragging still
                // moves the selector.
                return false;
            }
        };
        colorPickerView.setOnTouchListener(dragEnd);
        if (builder.enableBrightness) {
            BrightnessSlideBar brightnessSlideBar = new BrightnessSlideBar(context);
            // The slider goes in at index 1 of the root layout, right after its first child, and
            // is 30 dp tall, which is 90 px at density 3.
            root.addView(brightnessSlideBar, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtils.dp2px(30)));
            colorPickerView.attachBrightnessSlider(brightnessSlideBar);
            brightnessSlideBar.setOnTouchListener(dragEnd);
        }
        colorPickerView.setInitialColor(builder.initialColor);
        colorPickerView.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(int color, boolean fromUser) {
                colorIndicator.setBackgroundColor(color);
                // Masking drops the alpha byte, so 0xFFFF8000 shows as #FF8000.
                colorHex.setText(String.format(Locale.US, "#%06X", color & 0xFFFFFF));
                // onColor always gets isDragEnd false; the end of a drag is reported separately
                // through onColorPicked.
                observer.onColor(color, fromUser, false);
                // The flag is cleared here, so one release yields one onColorPicked, and colours
                // not from the user never end a drag.
                if (released[0] && fromUser) {
                    released[0] = false;
                    observer.onColorPicked(color, true);
                }
            }
        });

        Button ok = root.findViewById(R.id.ok);
        Button cancel = root.findViewById(R.id.cancel);
        // An empty title hides its button; the popup then closes by a touch outside it.
        ok.setText(builder.okTitle);
        // okTitle and cancelTitle must not be null, since isEmpty is called on them.
        ok.setVisibility(builder.okTitle.isEmpty() ? View.GONE : View.VISIBLE);
        cancel.setText(builder.cancelTitle);
        cancel.setVisibility(builder.cancelTitle.isEmpty() ? View.GONE : View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK reads the colour from the picker rather than the last reported one, and
                // always passes isDragEnd true.
                observer.onColorPicked(colorPickerView.getColor(), true);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Holds the options that show reads; by default the brightness slider is on, the titles are OK
     * and Cancel, and both the indicator and the hex text are shown.
     */
    public static class Builder {
        private final Context context;
        /**
         * Left unset, the initial colour is 0.
         */
        private int initialColor;
        private boolean enableBrightness = true;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            this.initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            this.enableBrightness = enable;
            return this;
        }

        /** The light takes opaque colours only, so no alpha slider is offered either way. */
        public Builder enableAlpha(boolean enable) {
            return this;
        }

        public Builder okTitle(String title) {
            this.okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            this.cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            this.showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            this.showValue = show;
            return this;
        }

        public MyColorPickerPopup build() {
            return new MyColorPickerPopup(this);
        }
    }
}
