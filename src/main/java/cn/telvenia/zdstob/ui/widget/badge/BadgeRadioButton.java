/*
 * Radio button that draws a badge, either a dot or a pill with text, over its centered content. It
 * extends CenteredDrawableButton: init takes a top compound drawable as the icon and builds two
 * paints. onDraw lets the parent draw first, which leaves the canvas translated, and then draws
 * the badge when badgeText is non-null. The badge is placed beside the icon or, when there is no
 * icon, beside the label. An empty badgeText gives a circle; a non-empty one gives a rounded
 * rectangle with text. badgeWidth and badgeHeight start at zero and are not measured from the text
 * in this class.
 */
package cn.telvenia.zdstob.ui.widget.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class BadgeRadioButton extends CenteredDrawableButton {

    private Paint badgePaint;
    private Paint textPaint;

    private float textSize; //字体大小
    private int badgePadding;
    private boolean shadowEnabled;  //阴影
    private int badgeColor;
    private String badgeText;
    private int textColor;  //字体颜色
    private int offsetX;
    private RectF badgeRect; //图标背景边框
    private int offsetY;
    private float badgeWidth;//图标背景宽度
    private float badgeHeight; //图标背景高度
    /**
     * Only CENTER, LEFT and RIGHT are handled when drawing.
     */
    private int gravity = Gravity.CENTER;  //设置布局位置

    private Drawable iconDrawable;
    /**
     * Snapshot taken in init; drawables set later do not become the icon.
     */
    private Drawable[] initialCompoundDrawables;


    public BadgeRadioButton(Context context) {
        super(context);
        init();
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The anchor x is (width + icon width) / 2 in integer math, then shifted by offsetX; for
     * example, width 101 and icon 24 give 125 / 2 = 62. Callers must ensure badgeText is non-null.
     */
    private void drawBadgeOnIcon(Canvas canvas) {

        // Dot case: the circle has radius badgeHeight/2 + badgePadding and its vertical center is
        // at badgeHeight/2 + offsetY.
        if (badgeText.length() == 0) {
            if (this.gravity == Gravity.CENTER) {
                canvas.drawCircle((getWidth() + iconDrawable.getIntrinsicWidth()) / 2 + offsetX, badgeHeight / 2 + offsetY, badgeHeight / 2 + badgePadding, badgePaint);
            } else if (this.gravity == Gravity.RIGHT) {
                canvas.drawCircle(getWidth() - badgeWidth / 2 - badgePadding, badgeHeight / 2 + offsetY, badgeHeight / 2 + badgePadding, badgePaint);
            } else if (this.gravity == Gravity.LEFT) {
                canvas.drawCircle(badgeWidth / 2 + badgePadding, badgeHeight / 2 + offsetY, badgeHeight / 2 + badgePadding, badgePaint);
            }
        } else {
            // The pill is badgeWidth wide plus one padding on each side, centered on the anchor.
            // Its top sits at minus badgePadding, so it pokes above the canvas unless offsetY
            // makes up for it.
            this.badgeRect.left = (getWidth() + iconDrawable.getIntrinsicWidth()) / 2 - badgeWidth / 2 - badgePadding + offsetX;
            badgeRect.right = (getWidth() + iconDrawable.getIntrinsicWidth()) / 2 + badgeWidth / 2 + badgePadding + offsetX;
            badgeRect.top = -badgePadding + offsetY;
            badgeRect.bottom = badgeHeight + badgePadding + offsetY;

            // RIGHT and LEFT replace only the horizontal bounds, pinning the pill to the view's
            // right or left edge; the vertical bounds stay.
            if (this.gravity == Gravity.RIGHT) {

                badgeRect.left = getWidth() - badgeWidth - badgePadding * 2;
                badgeRect.right = getWidth();

            } else if (this.gravity == Gravity.LEFT) {

                badgeRect.left = 0;
                badgeRect.right = badgeWidth + badgePadding * 2;
            }

            // A corner radius of half the pill height, (badgeHeight + 2·padding)/2, gives fully
            // rounded ends.
            canvas.drawRoundRect(badgeRect, badgeHeight / 2 + badgePadding, badgeHeight / 2 + badgePadding, badgePaint);
        }

        // The text x is always the pill's left plus one padding, and the baseline is badgeHeight +
        // offsetY; an empty string draws nothing visible.
        if (this.gravity == Gravity.RIGHT) {

            canvas.drawText(badgeText, getWidth() - badgeWidth - badgePadding, badgeHeight + offsetY, textPaint);

        } else if (this.gravity == Gravity.LEFT) {

            canvas.drawText(badgeText, badgePadding, badgeHeight + offsetY, textPaint);

        } else {

            canvas.drawText(badgeText, (getWidth() + iconDrawable.getIntrinsicWidth()) / 2 - badgeWidth / 2 + offsetX, badgeHeight + offsetY, textPaint);

        }
    }

    /**
     * Same layout as drawBadgeOnIcon, but the anchor uses the label's width measured with the
     * button's own paint, in float math.
     */
    private void drawBadgeOnText(Canvas canvas) {

        float textWidth = getPaint().measureText(getText().toString());

        if (badgeText.length() == 0) {

            if (this.gravity == Gravity.CENTER) {

                canvas.drawCircle((getWidth() + textWidth) / 2 + offsetX, badgeHeight / 2 + offsetY, badgeHeight / 2 + badgePadding, badgePaint);

            } else if (this.gravity == Gravity.RIGHT) {

                canvas.drawCircle(getWidth() - badgeWidth / 2 - badgePadding, badgeHeight / 2 + offsetY, badgeHeight / 2 + badgePadding, badgePaint);

            } else if (this.gravity == Gravity.LEFT) {

                canvas.drawCircle(badgeWidth / 2 + badgePadding, badgeHeight / 2 + offsetY, badgeHeight / 2 + badgePadding, badgePaint);

            }
        } else {

            this.badgeRect.left = (getWidth() + textWidth) / 2 - badgeWidth / 2 - badgePadding + offsetX;
            badgeRect.right = (getWidth() + textWidth) / 2 + badgeWidth / 2 + badgePadding + offsetX;
            badgeRect.top = -badgePadding + offsetY;
            badgeRect.bottom = badgeHeight + badgePadding + offsetY;

            if (this.gravity == Gravity.RIGHT) {

                badgeRect.left = getWidth() - badgeWidth - badgePadding * 2;
                badgeRect.right = getWidth();

            } else if (this.gravity == Gravity.LEFT) {

                badgeRect.left = 0;
                badgeRect.right = badgeWidth + badgePadding * 2;
            }

            canvas.drawRoundRect(badgeRect, badgeHeight / 2 + badgePadding, badgeHeight / 2 + badgePadding, badgePaint);
        }

        if (this.gravity == Gravity.RIGHT) {

            canvas.drawText(badgeText, getWidth() - badgeWidth - badgePadding, badgeHeight + offsetY, textPaint);

        } else if (this.gravity == Gravity.LEFT) {

            canvas.drawText(badgeText, badgePadding, badgeHeight + offsetY, textPaint);

        } else {

            canvas.drawText(badgeText, (getWidth() + textWidth) / 2 - badgeWidth / 2 + offsetX, badgeHeight + offsetY, textPaint);

        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The parent translates the canvas before drawing, so all badge coordinates below are in
        // that shifted space.
        super.onDraw(canvas);

        // Nothing is drawn while badgeText is null; a top icon takes precedence over the label as
        // the anchor.
        if (iconDrawable != null && badgeText != null) {

            // The shadow is set again on each draw, so a change to shadowEnabled takes effect on
            // the next frame.
            applyShadow(shadowEnabled, badgePaint);

            float drawableOffset = getDrawableOffset();
            // The canvas is still shifted by getDrawableOffset() from the parent's onDraw. offsetY is
            // raised so the top padding stays inside the view: with padding 12 and offset 5,
            // offsetY becomes at least 7. It only ever grows and keeps its value across draws.
            if (this.badgePadding > drawableOffset && this.badgePadding - drawableOffset > this.offsetY) {
                this.offsetY = (int) (this.badgePadding - drawableOffset);
            }

            drawBadgeOnIcon(canvas);

        } else if (iconDrawable == null && badgeText != null) {

            applyShadow(shadowEnabled, badgePaint);

            float drawableOffset = getDrawableOffset();
            // Same one-way raise of offsetY as in the icon branch.
            if (this.badgePadding > drawableOffset && this.badgePadding - drawableOffset > this.offsetY) {
                this.offsetY = (int) (this.badgePadding - drawableOffset);
            }

            drawBadgeOnText(canvas);
        }
    }


    /**
     * Offsets of 1 and 1.5 dp and a radius of 2 dp are rounded to pixels. A radius of 0 removes
     * the shadow layer, so the offsets then do nothing.
     */
    private void applyShadow(boolean shadowEnabled, Paint paint) {
        int shadowDx = dpToPx(1);
        int shadowDy = dpToPx(1.5f);
        int shadowRadius = dpToPx(2);
        paint.setShadowLayer(shadowEnabled ? shadowRadius : 0, shadowDx, shadowDy, 0x33000000);
    }


    /**
     * Runs twice per instance: first from the CenteredDrawableButton constructor through this
     * override, then from this class's constructor. Each run rebuilds the paints and resets the
     * offsets and sizes.
     */
    @Override
    void init() {
        super.init();

        // Shadow layers on shapes need software rendering on many Android versions.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        this.textSize = dpToPx(8);
        this.badgePadding = dpToPx(4);
        this.shadowEnabled = true;
        this.badgeColor = Color.RED;
        this.textColor = Color.WHITE;
        this.offsetX = 0;
        this.offsetY = 0;
        this.badgeWidth = 0;
        this.badgeHeight = 0;
        this.badgeRect = new RectF(0, 0, 0, 0);

        // getCompoundDrawables returns left, top, right and bottom. Only the top one becomes the
        // icon; any other layout leaves iconDrawable null, so the badge follows the text.
        initialCompoundDrawables = getCompoundDrawables();

        if (initialCompoundDrawables[1] != null) {
            iconDrawable = initialCompoundDrawables[1];
        }

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setSubpixelText(true);
        textPaint.setFakeBoldText(true);
        // SRC_IN keeps text pixels only where something is already drawn beneath them, such as the
        // badge fill.
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        textPaint.setDither(true);
        textPaint.setColor(textColor);
        textPaint.setTextSize(this.textSize);

        badgePaint = new Paint();
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setDither(true);
        badgePaint.setColor(badgeColor);
        applyShadow(shadowEnabled, badgePaint);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 1.5 dp at density
     * 3 gives 4.5 + 0.5 = 5 px.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
