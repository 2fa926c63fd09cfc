// Stand-in for the iOS-style dialog library (not served by any registry): an action sheet with a
// title, an optional subtitle, one row per item and a Cancel row.
package com.ligl.android.widget.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IOSSheetDialog extends Dialog {

    private IOSSheetDialog(Context context) {
        super(context);
    }

    public static class SheetItem {
        public static final int BLUE = 0xFF037BFF;

        public final String title;
        public final int color;

        public SheetItem(String title, int color) {
            this.title = title;
            this.color = color;
        }
    }

    public static class Builder {
        private final Context context;
        private String title = "";
        private String subtitle = "";
        private SheetItem[] items = new SheetItem[0];
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setData(SheetItem[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.listener = listener;
            return this;
        }

        /** A tap on item i closes the sheet and tells the listener i. */
        public IOSSheetDialog show() {
            final IOSSheetDialog dialog = new IOSSheetDialog(context);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            row(list, title, Color.DKGRAY);
            if (!subtitle.isEmpty()) {
                row(list, subtitle, Color.GRAY);
            }
            for (int i = 0; i < items.length; i++) {
                final int which = i;
                row(list, items[i].title, items[i].color).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
            }
            row(list, "Cancel", SheetItem.BLUE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(list);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            return dialog;
        }

        private TextView row(LinearLayout list, String text, int color) {
            TextView row = new TextView(context);
            row.setText(text);
            row.setTextColor(color);
            row.setTextSize(18);
            row.setGravity(Gravity.CENTER);
            int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            list.addView(row);
            return row;
        }
    }
}
