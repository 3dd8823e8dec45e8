// Stand-in for RWidgetHelper (com.ruffian.library.widget): the background helper of RTextView.
package com.ruffian.library.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

public class RTextViewHelper {

    private final View view;

    RTextViewHelper(View view) {
        this.view = view;
    }

    /** Sets the normal-state background (the only state this stand-in draws). */
    public RTextViewHelper setBackgroundDrawableNormal(Drawable normal) {
        view.setBackground(normal);
        return this;
    }
}
