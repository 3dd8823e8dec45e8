package cn.telvenia.zdstob.util;

import android.content.Context;

/**
 * 1dp/1dip = dpi/160 px
 */

public class DpUtils {

    /**
     * dp、dip与px之间的转换
     *
     * @param context
     *            上下文
     * @param dp_or_dip
     *            dp或dip值
     * @return 一个与dp或dip相等的px值
     */
    static public int dp2px(Context context, float dp_or_dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
        // 1.5 is 4.5 + 0.5, giving 5px.
        return (int) (dp_or_dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
