/*
 * Shows a toast with a string resource, long when longDuration is true and short otherwise.
 */
package com.pelteto.appclong.util;

import android.content.Context;
import android.widget.Toast;

public class MessageUtils {

    public static void showMessage(Context context, int messageId, boolean longDuration) {
        Toast.makeText(context, messageId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
