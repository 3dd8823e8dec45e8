/*
 * Image view that keeps BaseImageView's drawing but builds an RImageViewHelper from the same XML
 * attributes. onDraw uses the base drawing only while the helper reports normal mode; otherwise
 * the helper does all of the drawing for the frame.
 */
package cn.telvenia.zdstob.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.ruffian.library.widget.helper.RImageViewHelper;

import base.image.BaseImageView;

public class RGlideImageView extends BaseImageView {

    private RImageViewHelper helper;

    public RGlideImageView(Context context) {
        this(context, null);
    }

    public RImageViewHelper getHelper() {
        return helper;
    }

    public RGlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper is created after super returns, so it is not yet set during the base
        // constructor.
        helper = new RImageViewHelper(context, this, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (helper.isNormal()) {
            super.onDraw(canvas);
        } else {
            helper.onDraw(canvas);
        }
    }


}
