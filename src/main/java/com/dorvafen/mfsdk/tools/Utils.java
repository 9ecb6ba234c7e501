/*
 * Converts dp to pixels, rounding to the nearest pixel: 10dp at density 1.5 gives 15.
 */
package com.dorvafen.mfsdk.tools;

import android.content.Context;

public class Utils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
