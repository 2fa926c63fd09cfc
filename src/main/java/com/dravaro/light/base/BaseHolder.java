/*
 * Base RecyclerView holder whose $ helper finds a child of the item view by id, typed by the
 * caller.
 */
package com.dravaro.light.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseHolder extends RecyclerView.ViewHolder {
    public BaseHolder(View itemView) {
        super(itemView);
    }

    protected <T extends View> T $(int resId) {
        return itemView.findViewById(resId);
    }
}
