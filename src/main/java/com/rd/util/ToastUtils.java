/*
 * Shows a short toast with no title through DialogHelper.show.
 */
package com.rd.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    public static void show(Context context, String msg) {
        DialogHelper.show(context, null, msg, Toast.LENGTH_SHORT);
    }
}
