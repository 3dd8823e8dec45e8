/*
 * Keeps one Toast and reuses it, so a new message replaces the text on screen instead of queueing
 * another toast.
 */
package cn.telvenia.zdstob.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 描述：避免相同消息重复弹出
 */
public class ToastUtils {
    private static Toast toast;

    public static void showToast(Context context, String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }

        toast.show();
    }
}
