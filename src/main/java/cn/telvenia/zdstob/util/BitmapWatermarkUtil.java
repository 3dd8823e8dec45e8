package cn.telvenia.zdstob.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

/**
 * 图片缩放与水印
 */
public class BitmapWatermarkUtil {

    public static class BitmapScaleUtil {

        /**
         * Scales src to fit within w x h, keeping its aspect ratio. A src already inside the box
         * is scaled up until one side touches it. Returns a new bitmap; src is left as it is.
         */
        public static Bitmap scale(Bitmap src, int w, int h) {
            float ratio = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
            int width = Math.max(1, Math.round(src.getWidth() * ratio));
            int height = Math.max(1, Math.round(src.getHeight() * ratio));
            return Bitmap.createScaledBitmap(src, width, height, true);
        }

        /**
         * Draws each line in white with a dark shadow at the bottom left, the first line on top.
         * The text size follows the bitmap width. Returns a mutable copy; src is left as it is.
         */
        public static Bitmap addWatermark(Bitmap src, List<String> lines) {
            Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap result = src.copy(config, true);
            Canvas canvas = new Canvas(result);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(Math.max(12f, result.getWidth() / 30f));
            float density = Resources.getSystem().getDisplayMetrics().density;
            paint.setShadowLayer(2 * density, density, density, Color.DKGRAY);

            Paint.FontMetrics metrics = paint.getFontMetrics();
            float lineHeight = metrics.descent - metrics.ascent;
            float margin = paint.getTextSize() / 2;
            // The last line's baseline sits one margin plus its descent above the bottom edge.
            float y = result.getHeight() - margin - metrics.descent - lineHeight * (lines.size() - 1);
            for (String line : lines) {
                canvas.drawText(line, margin, y, paint);
                y += lineHeight;
            }
            return result;
        }
    }
}
