package com.dravaro.light.util;

import com.dravaro.light.base.BaseApp;

public class BaseUtils {
    /**
     * Converts dp to whole pixels for the screen's density, rounding to the nearest pixel.
     */
    public static int dp2px(float dp) {
        // The +0.5f rounds. For example, 10 dp at density 2.75 is 27.5, which becomes 28 px.
        return (int) (dp * BaseApp.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }
}
