/*
 * Radio button that centers its compound drawable and label together as one block. onLayout reads
 * the four compound drawables and sets gravity so the content hugs the drawable's side. For a top
 * or bottom drawable it also records the text line height. onDraw measures drawable plus padding
 * plus text and translates the canvas to move that block to the middle, keeping the shift in
 * drawableOffset for subclasses. onLayout must run before onDraw, because compoundDrawables is
 * filled only there.
 */
package cn.telvenia.zdstob.ui.widget.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

public class CenteredDrawableButton extends AppCompatRadioButton {

    private Drawable[] compoundDrawables;
    private float drawableOffset;
    private float textLineHeight;


    public CenteredDrawableButton(Context context) {
        super(context);
        init();
    }

    public CenteredDrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CenteredDrawableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Subclass hook called from every constructor, before the subclass's own field initializers
     * and constructor body run.
     */
    void init() {

    }

    public float getDrawableOffset() {
        return drawableOffset;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float totalBoundsWidth;
        int drawablePadding = getCompoundDrawablePadding();
        // Left drawable: the block is the icon width, plus text width and padding when the text is
        // non-empty. For example, width 200, icon 24, text 60 and padding 8 give a block of 92 and
        // an offset of (200 − 92)/2 = 54.
        if (compoundDrawables[0] != null) {
            float bodyWidth = getPaint().measureText(getText().toString());
            totalBoundsWidth = compoundDrawables[0].getIntrinsicWidth();
            if (!TextUtils.isEmpty(getText())) {
                totalBoundsWidth = bodyWidth + totalBoundsWidth + drawablePadding;
            }
            drawableOffset = (getWidth() - totalBoundsWidth) / 2;
            canvas.translate(drawableOffset, 0);
        } else if (compoundDrawables[2] != null) {
            float bodyWidth = getPaint().measureText(getText().toString());
            totalBoundsWidth = compoundDrawables[2].getIntrinsicWidth();
            if (!TextUtils.isEmpty(getText())) {
                totalBoundsWidth = bodyWidth + totalBoundsWidth + drawablePadding;
            }
            // The content is right-aligned here, so the sign flips and a negative shift moves the
            // block left.
            drawableOffset = (totalBoundsWidth - getWidth()) / 2;
            canvas.translate(drawableOffset, 0);
        } else if (compoundDrawables[1] != null) {
            // Top drawable: the same arithmetic is applied vertically, using the icon height and
            // textLineHeight, starting from the TOP gravity set in onLayout.
            totalBoundsWidth = compoundDrawables[1].getIntrinsicHeight();
            float bodyHeight = textLineHeight;
            if (!TextUtils.isEmpty(getText())) {
                totalBoundsWidth = bodyHeight + totalBoundsWidth + drawablePadding;
            }
            drawableOffset = (getHeight() - totalBoundsWidth) / 2;
            canvas.translate(0, drawableOffset);
        } else if (compoundDrawables[3] != null) {
            totalBoundsWidth = compoundDrawables[3].getIntrinsicHeight();
            float bodyHeight = textLineHeight;
            if (!TextUtils.isEmpty(getText())) {
                totalBoundsWidth = bodyHeight + totalBoundsWidth + drawablePadding;
            }
            drawableOffset = (totalBoundsWidth - getHeight()) / 2;
            canvas.translate(0, drawableOffset);
        }
        // The translation is not undone, so a subclass drawing after this call is still in the
        // shifted space.
        super.onDraw(canvas);


    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Left takes priority over right, and top over bottom, both here and in onDraw.
        compoundDrawables = getCompoundDrawables();

        if (compoundDrawables[0] != null || compoundDrawables[2] != null) {
            // Gravity pushes the content to the drawable's side, so the shift in onDraw, measured
            // from that edge, centers it.
            setGravity((compoundDrawables[0] == null ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        } else if (compoundDrawables[1] != null || compoundDrawables[3] != null) {
            setGravity((compoundDrawables[1] == null ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL);
            Paint.FontMetrics fm = getPaint().getFontMetrics();
            // The line height is rounded up from the font's ascent-to-descent span and keeps its
            // old value if the drawables later move to the sides.
            textLineHeight = (float) Math.ceil(fm.descent - fm.ascent);
        }
        super.onLayout(changed, left, top, right, bottom);
    }


}
