/*
 * RecyclerView decoration that reserves vertical gaps between list items and paints filled bars in
 * them. getItemOffsets adds dividerHeight above every item except the first, which gets it only
 * when drawFirst is set, and adds extra space below the last item. onDraw paints a bar of the same
 * height under each attached child except the last one attached.
 */
package cn.telvenia.zdstob.ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight = 0;
    private int extraBottom = 0;
    public boolean drawFirst = false;
    Paint dividerPaint;

    public ListDividerDecoration(int dividerHeight) {
        this.dividerHeight = dividerHeight;

        dividerPaint = new Paint();

        dividerPaint.setColor(Color.parseColor("#e5e5e5"));
    }

    public ListDividerDecoration(int dividerHeight, boolean drawFirst, int extraBottom, String color) {
        this.dividerHeight = dividerHeight;
        this.drawFirst = drawFirst;
        this.extraBottom = extraBottom;

        dividerPaint = new Paint();

        dividerPaint.setColor(Color.parseColor(color));
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        // getChildAdapterPosition returns -1 for a view with no adapter position, so that case
        // falls to the else branch and gets top space.
        if (position == 0) {

            if (drawFirst) {
                outRect.top = dividerHeight;
            }
        } else {

            outRect.top = dividerHeight;
        }

        // The last item gets bottom space of dividerHeight plus extraBottom, for example 2 + 16 =
        // 18 px.
        if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.bottom = dividerHeight + extraBottom;
        }

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();

        int right = parent.getWidth() - parent.getPaddingRight();

        // Stops one short of the child count, so no bar is painted under the last attached child.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);

            c.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, dividerPaint);
        }
    }
}
