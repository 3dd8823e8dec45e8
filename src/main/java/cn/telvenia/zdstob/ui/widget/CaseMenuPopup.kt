/*
 * Shows a 150dp-wide menu popup next to a case row, with two options: a video call to support, and
 * a certificate upload for the case passed to show. show stores the case bean and decides whether
 * the popup drops below the anchor or sits above it when the anchor is low on screen. It also
 * registers a one-shot layout listener so alignArrow can move the visible triangle under the
 * anchor once screen positions exist. The call option warns first when the battery is low. The
 * upload option asks CaseHistoryPresenter for the survey status, then either opens the upload
 * screen or shows the pre-built CaseDialog. Both click handlers read caseBean, so it reflects the
 * most recent show call.
 */
package cn.telvenia.zdstob.ui.widget

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.BatteryManager
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.dialog.CaseDialog
import cn.telvenia.zdstob.presenter.CaseHistoryPresenter
import cn.telvenia.zdstob.ui.activity.RoomActivity
import cn.telvenia.zdstob.ui.activity.UploadCertificateActivity
import cn.telvenia.zdstob.ui.bean.CaseHistoryListBean
import cn.telvenia.zdstob.ui.bean.CaseTaskCheckBean
import cn.telvenia.zdstob.util.IntentUtil
import cn.telvenia.zdstob.util.ToastUtils

import com.ruffian.library.widget.RTextView

import cn.telvenia.zdstob.util.DpUtils

import io.reactivex.disposables.Disposable

import zq.com.netlibrary.ExceptionHandle
import zq.com.netlibrary.ResponseCallback

class CaseMenuPopup constructor(private var context: Context?, attrs: AttributeSet?) : PopupWindow(context, attrs) {

    /**
     * Built once in initView with fixed text and a single button that closes it; reused for every
     * non-"2" status response.
     */
    private var dialog: CaseDialog? = null
    /**
     * Scratch buffer for getLocationOnScreen, shared by show and alignArrow; show reads its values
     * before the layout listener overwrites them.
     */
    private val location = IntArray(2)
    private val presenter: CaseHistoryPresenter
    /**
     * Replaced on each show call; a null bean sends null ids to RoomActivity and makes the upload
     * tap do nothing.
     */
    private var caseBean: CaseHistoryListBean.DataBean? = null

    init {
        initView()
        // Assigned after initView, which is fine because only the upload click handler reads it,
        // and that cannot run during construction.
        presenter = CaseHistoryPresenter(null)
    }

    private fun initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_case_menu_popup, null)
        width = DpUtils.dp2px(context, 150.0f)
        height = WindowManager.LayoutParams.WRAP_CONTENT
        // Focusable plus outside-touchable lets a tap outside the popup or the back key dismiss
        // it.
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.AnimBottom
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        contentView.findViewById<RTextView>(R.id.tv_connect_kefu).setOnClickListener {
            //连接客服
            //电量不足弹出弹窗
            val batteryManager = context?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            // Capacity is a percentage; for example, 35 asks for confirmation first, while 41
            // opens the room directly.
            val battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            if ((1 <= battery && 40 >= battery)) {
                //电量不足40%显示dialog
                val builder = AlertDialog.Builder(context)
                builder.setTitle("电量不足")
                    .setMessage("您的电量可能不足以支持完整的视频通话，确定要继续吗？")
                    .setNegativeButton("取消", DismissListener)
                    .setPositiveButton("确认", DialogInterface.OnClickListener { di, i ->
                        val bundle = Bundle()
                        // Same extras as the direct path below, so RoomActivity receives caseId
                        // and registNo on either path.
                        bundle.putString("caseId", caseBean?.caseId)
                        bundle.putString("registNo", caseBean?.registNo)
                        IntentUtil.startActivity(context, RoomActivity::class.java, bundle)
                    }).show()
            } else {
                val bundle = Bundle()
                bundle.putString("caseId", caseBean?.caseId)
                bundle.putString("registNo", caseBean?.registNo)
                IntentUtil.startActivity(context, RoomActivity::class.java, bundle)
            }
            // Runs right after the alert is shown or the activity is started; the alert belongs to
            // the context, not the popup, so it stays visible.
            dismiss()
        }
        // Without a registNo on the current bean the tap is ignored; otherwise the status check
        // runs asynchronously and the popup stays open until a response arrives.
        contentView.findViewById<RTextView>(R.id.tv_upload_certificate).setOnClickListener {
            // 上传凭证
            caseBean?.registNo?.let { registNo ->
                //查询案件状态
                presenter.checkCaseTask(registNo, object : ResponseCallback<CaseTaskCheckBean> {
                    override fun onNext(result: CaseTaskCheckBean?) {
                        // Only status "2" opens the upload screen with the replenish list; any
                        // other value, including a null result, shows the unfinished-case dialog.
                        when (result?.success?.surveyStatus) {
                            "2" -> {
                                val bundle = Bundle()
                                bundle.putString("caseId", caseBean?.caseId)
                                bundle.putString("registNo", caseBean?.registNo)
                                bundle.putStringArrayList("replenishList", caseBean?.replenishList)
                                IntentUtil.startActivity(context, UploadCertificateActivity::class.java, bundle)
                                dismiss()
                            }
                            else -> {
                                dialog?.show()
                            }
                        }
                    }

                    override fun onError(error: ExceptionHandle.ResponeThrowable?) {
                        // On failure the popup stays open and only a toast with the error message
                        // appears.
                        ToastUtils.showToast(context, error?.errorMessage)
                    }

                    override fun onSubscribe(d: Disposable?) {}

                    override fun complete() {}
                })
            }
        }
        // initView runs once from init, so dialog is still null here; disabling cancel and outside
        // taps leaves the button as the only way to close it.
        if (dialog == null) {
            dialog = CaseDialog(context!!, R.style.MyDialog).apply { setCancelable(false) }.apply { setCanceledOnTouchOutside(false) }
            dialog?.setUploadButton(context!!.getString(R.string.btn_text_i_know), View.OnClickListener {
                dialog?.dismiss()
            })
            dialog?.setMessage(context!!.getString(R.string.tips_case_no_finish))
            dialog?.create()
        }
    }

    fun show(anchorView: View, bean: CaseHistoryListBean.DataBean?) {
        caseBean = bean
        anchorView.getLocationOnScreen(location)
        // measure(0, 0) uses UNSPECIFIED in both axes, which yields measuredHeight for placing the
        // popup above the anchor before layout.
        contentView.measure(0, 0)
        // Fires after the first layout, when the popup has a real screen position, then
        // unregisters itself; each show call adds a fresh listener.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                alignArrow(this@CaseMenuPopup, contentView, anchorView)
                contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // An anchor more than 100px below mid-screen gets the popup above it: with screenHeight
        // 1920 the threshold is 1060, so an anchor at y=1200 puts the popup top at 1200 minus its
        // measured height.
        if (location[1] > MyApplication.getInstance().screenHeight / 2 + 100) {
            animationStyle = R.style.AnimBottom2
            contentView.findViewById<ImageView>(R.id.iv_triangle_top).visibility = View.GONE
            contentView.findViewById<ImageView>(R.id.iv_triangle_bottom).visibility = View.VISIBLE
            showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] - contentView.measuredHeight)
            return
        }
        animationStyle = R.style.AnimBottom
        contentView.findViewById<ImageView>(R.id.iv_triangle_top).visibility = View.VISIBLE
        contentView.findViewById<ImageView>(R.id.iv_triangle_bottom).visibility = View.GONE
        // Otherwise the popup drops directly below the anchor, aligned to its left edge, with the
        // top arrow showing.
        showAsDropDown(anchorView, 0, 0)

    }

    /**
     * 设置小三角位置
     */
    private fun alignArrow(popup: CaseMenuPopup, content: View, anchor: View) {
        content.getLocationOnScreen(location)
        val contentX = location[0]
        anchor.getLocationOnScreen(location)
        val anchorX = location[0]
        // The 10dp square params replace the triangles' XML layout params; only leftMargin changes
        // between calls.
        val params = LinearLayout.LayoutParams(DpUtils.dp2px(context, 10f), DpUtils.dp2px(context, 10f))
        // This centres the arrow under the clicked view. For example, with the view at x=300,
        // content at x=250, view width 100 and arrow width 20: 50 + 50 - 10 = 90.
        params.leftMargin = (anchorX - contentX) + (anchor.width / 2) - (content.findViewById<ImageView>(R.id.iv_triangle_top).width / 2)
        content.findViewById<ImageView>(R.id.iv_triangle_top).layoutParams = params
        // Both triangles get the same margin, so whichever one is visible lines up.
        content.findViewById<ImageView>(R.id.iv_triangle_bottom).layoutParams = params
    }
}
