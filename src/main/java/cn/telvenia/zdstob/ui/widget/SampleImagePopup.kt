/*
 * Shows example images in a 150dp-wide popup below one of four sample thumbnails. show picks the
 * image pair and popup height from the anchor's id. It chooses a left or right entrance animation
 * by which half of the screen the anchor is in. It then drops the popup 6dp higher than normal so
 * it overlaps the anchor. A one-shot layout listener calls alignArrow to slide the triangle under
 * the anchor's centre once real screen positions exist, and location is scratch space shared by
 * show and alignArrow.
 */
package cn.telvenia.zdstob.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.R

import cn.telvenia.zdstob.util.DpUtils

class SampleImagePopup constructor(private var context: Context?, attrs: AttributeSet?) : PopupWindow(context, attrs) {

    private val location = IntArray(2)

    init {
        initView()
    }

    private fun initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_sample_image_popup, null)
        width = DpUtils.dp2px(context, 150f)
        // Default height only; show sets the height again for each anchor before displaying.
        height = DpUtils.dp2px(context, 200f)
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.AnimSampleImageInLeft
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show(anchorView: View) {
        // Any other anchor id leaves the images, visibility and height from the previous show in
        // place.
        when (anchorView.id) {
            R.id.iv_sample_1 -> {
                // The content view is reused, so each two-image branch makes the second image
                // visible again after the fourth sample hid it.
                contentView.findViewById<ImageView>(R.id.iv_sample_2).visibility = View.VISIBLE
                contentView.findViewById<ImageView>(R.id.iv_sample_1).setImageResource(R.drawable.tip_4)
                contentView.findViewById<ImageView>(R.id.iv_sample_2).setImageResource(R.drawable.tip_5)
                height = DpUtils.dp2px(context, 200f)
            }
            R.id.iv_sample_2 -> {
                contentView.findViewById<ImageView>(R.id.iv_sample_2).visibility = View.VISIBLE
                contentView.findViewById<ImageView>(R.id.iv_sample_1).setImageResource(R.mipmap.tip_y4)
                contentView.findViewById<ImageView>(R.id.iv_sample_2).setImageResource(R.mipmap.tip_y5)
                height = DpUtils.dp2px(context, 200f)
            }
            R.id.iv_sample_3 -> {
                contentView.findViewById<ImageView>(R.id.iv_sample_2).visibility = View.VISIBLE
                contentView.findViewById<ImageView>(R.id.iv_sample_1).setImageResource(R.drawable.tip_6)
                contentView.findViewById<ImageView>(R.id.iv_sample_2).setImageResource(R.drawable.tip_7)
                height = DpUtils.dp2px(context, 200f)
            }
            R.id.iv_sample_4 -> {
                // The fourth sample has a single image, so the second view is hidden and the
                // height halves to 100dp.
                contentView.findViewById<ImageView>(R.id.iv_sample_2).visibility = View.GONE
                contentView.findViewById<ImageView>(R.id.iv_sample_1).setImageResource(R.drawable.tip_3)
                height = DpUtils.dp2px(context, 100f)
            }
        }
        anchorView.getLocationOnScreen(location)
        contentView.measure(0, 0)

        // Anchors right of the screen midpoint use the right-side animation; for example, x=700 on
        // a 1080 width does.
        if (location[0] > MyApplication.getInstance().screenWidth / 2) {
            animationStyle = R.style.AnimSampleImageInRight
        } else {
            animationStyle = R.style.AnimSampleImageInLeft
        }

        // Registered before showing so it fires on the popup's first layout, then removes itself
        // so later layouts leave the arrow alone.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                alignArrow(this@SampleImagePopup, contentView, anchorView)
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
        // The negative y offset lifts the popup 6dp so it overlaps the thumbnail's bottom edge.
        showAsDropDown(anchorView, 0, DpUtils.dp2px(context, -6f))
    }

    /**
     * 设置小三角位置
     */
    private fun alignArrow(popup: SampleImagePopup, content: View, anchor: View) {
        content.getLocationOnScreen(location)
        val contentX = location[0]
        anchor.getLocationOnScreen(location)
        val anchorX = location[0]
        // The 20dp square params replace the triangle's XML layout params; only leftMargin is set.
        val params = RelativeLayout.LayoutParams(DpUtils.dp2px(context, 20f), DpUtils.dp2px(context, 20f))
        // Same centring as in CaseMenuPopup with a 20dp arrow.
        params.leftMargin = (anchorX - contentX) + (anchor.width / 2) - (content.findViewById<ImageView>(R.id.iv_triangle).width / 2)
        content.findViewById<ImageView>(R.id.iv_triangle).layoutParams = params
    }

}
