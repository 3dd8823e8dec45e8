// Stand-in for RWidgetHelper (com.ruffian.library.widget): the ImageView corner helper. It reads
// the corner attributes (corner_radius, corner_radius_top_left/top_right/bottom_left/bottom_right,
// is_circle) from the view's XML. isNormal() says whether the view can draw normally (no corners);
// onDraw(Canvas) draws the image clipped to the rounded shape.
package com.ruffian.library.widget.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RImageViewHelper {

    private static final Pattern DIMEN = Pattern.compile("(-?[0-9.]+)\\s*([a-z]*)");

    private final ImageView view;
    // top-left, top-right, bottom-right, bottom-left
    private final float[] corners = new float[4];
    private boolean circle;
    private final Path path = new Path();
    private final RectF bounds = new RectF();

    public RImageViewHelper(Context context, ImageView view, AttributeSet attrs) {
        this.view = view;
        if (attrs == null) {
            return;
        }
        float all = 0f;
        // Only attributes written on the view tag are read here, matched by name in any namespace;
        // the library reads them as styled attributes, so values from a style or theme apply there
        // but not here.
        for (int index = 0; index < attrs.getAttributeCount(); index++) {
            String name = attrs.getAttributeName(index);
            if ("is_circle".equals(name)) {
                circle = attrs.getAttributeBooleanValue(index, false);
            } else if ("corner_radius".equals(name)) {
                all = dimension(context, attrs, index);
            } else if ("corner_radius_top_left".equals(name)) {
                corners[0] = dimension(context, attrs, index);
            } else if ("corner_radius_top_right".equals(name)) {
                corners[1] = dimension(context, attrs, index);
            } else if ("corner_radius_bottom_right".equals(name)) {
                corners[2] = dimension(context, attrs, index);
            } else if ("corner_radius_bottom_left".equals(name)) {
                corners[3] = dimension(context, attrs, index);
            }
        }
        for (int c = 0; c < 4; c++) {
            if (corners[c] <= 0f) {
                corners[c] = all;
            }
        }
    }

    private static float dimension(Context context, AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        if (resId != 0) {
            return context.getResources().getDimension(resId);
        }
        String value = attrs.getAttributeValue(index);
        Matcher m = value == null ? null : DIMEN.matcher(value.trim());
        if (m == null || !m.matches()) {
            return 0f;
        }
        float number = Float.parseFloat(m.group(1));
        String unit = m.group(2);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int type = TypedValue.COMPLEX_UNIT_PX;
        if (unit.equals("dp") || unit.equals("dip")) {
            type = TypedValue.COMPLEX_UNIT_DIP;
        } else if (unit.equals("sp")) {
            type = TypedValue.COMPLEX_UNIT_SP;
        } else if (unit.equals("pt")) {
            type = TypedValue.COMPLEX_UNIT_PT;
        } else if (unit.equals("in")) {
            type = TypedValue.COMPLEX_UNIT_IN;
        } else if (unit.equals("mm")) {
            type = TypedValue.COMPLEX_UNIT_MM;
        }
        return TypedValue.applyDimension(type, number, metrics);
    }

    /** true when no corner shape is set, so the ImageView draws itself normally. */
    public boolean isNormal() {
        return !circle && corners[0] <= 0f && corners[1] <= 0f && corners[2] <= 0f && corners[3] <= 0f;
    }

    /** Draws the view's image clipped to the rounded (or circular) shape. */
    public void onDraw(Canvas canvas) {
        // Only the clipped image is drawn; the border_width and border_color that the library's
        // RImageView draws are not read or drawn here.
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        bounds.set(left, top, view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom());
        path.reset();
        if (circle) {
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            path.addCircle(bounds.centerX(), bounds.centerY(), radius, Path.Direction.CW);
        } else {
            float[] radii = {corners[0], corners[0], corners[1], corners[1],
                    corners[2], corners[2], corners[3], corners[3]};
            path.addRoundRect(bounds, radii, Path.Direction.CW);
        }
        int saved = canvas.save();
        canvas.clipPath(path);
        canvas.translate(view.getScrollX() + left, view.getScrollY() + top);
        Matrix matrix = view.getImageMatrix();
        if (matrix != null && !matrix.isIdentity()) {
            canvas.concat(matrix);
        }
        drawable.draw(canvas);
        canvas.restoreToCount(saved);
    }
}
