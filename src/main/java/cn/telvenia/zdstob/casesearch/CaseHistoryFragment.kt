/*
 * Shows case history as a paged, pull-to-refresh list and lets the user expand a case's details or
 * open a photo menu for it. A refresh asks the presenter for page 1, and the adapter's load-more
 * asks for the page after the last one shown. The presenter answers through showHistory, which
 * replaces or appends rows and keeps the page as historyBean. When a status change is reported, a
 * blocking dialog is shown, but only while the main pager is on its second tab. initView creates
 * the adapter, dialog and popup, so it must run before showHistory or the item listener.
 */
package cn.telvenia.zdstob.casesearch

import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseMvpFragment
import cn.telvenia.zdstob.caseview.CaseHistoryView
import cn.telvenia.zdstob.dialog.CaseDialog
import cn.telvenia.zdstob.presenter.CaseHistoryPresenter
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity
import cn.telvenia.zdstob.ui.adapter.CaseHistoryListAdapter
import cn.telvenia.zdstob.ui.bean.CaseHistoryListBean
import cn.telvenia.zdstob.ui.widget.CaseMenuPopup
import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.chad.library.adapter.base.BaseQuickAdapter

class CaseHistoryFragment : BaseMvpFragment<CaseHistoryPresenter>(), CaseHistoryView {
    private lateinit var listAdapter: CaseHistoryListAdapter
    private lateinit var statusChangedDialog: CaseDialog
    private lateinit var popup: CaseMenuPopup
    /**
     * Holds the last page received, and its page number drives load-more. It stays null until the
     * first response, so a load-more before then does nothing.
     */
    private var historyBean: CaseHistoryListBean? = null
    private var firstLoad = true
    override fun createPresenter(): CaseHistoryPresenter {
        return CaseHistoryPresenter(this)
    }

    override fun initData() {}
    /**
     * Only its button can close the dialog: back presses and outside taps are blocked, and the
     * button is relabelled as an acknowledgement that simply dismisses it.
     */
    private fun initStateDialog() {
        val context = this.context!!
        statusChangedDialog = CaseDialog(context, R.style.NormalDialogStyle)
        statusChangedDialog.setCancelable(false)
        statusChangedDialog.setCanceledOnTouchOutside(false)
        statusChangedDialog.setUploadButton(context.getString(R.string.btn_text_i_know), View.OnClickListener { statusChangedDialog.dismiss() })
        statusChangedDialog.setMessage(context.getString(R.string.tips_refresh_case_status))
        statusChangedDialog.create()
    }

    override fun initView() {
        val refreshLayout = requireView().findViewById<EasyRefreshLayout>(R.id.refreshLayout)
        // The refresh layout's own load-more is off because paging is driven by the adapter's
        // load-more listener below.
        refreshLayout.setLoadMoreModel(LoadModel.NONE)
        requireView().findViewById<EasyRefreshLayout>(R.id.refreshLayout).addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onRefreshing() {
                presenter?.loadCaseHistory(1)
                // Footers from an earlier last page are removed so that a fresh page 1 does not
                // keep the end-of-list marker.
                listAdapter.removeAllFooterView()
            }

            override fun onLoadMore() {}
        })
        initStateDialog()
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.my_recyclerview).layoutManager = layoutManager
        listAdapter = CaseHistoryListAdapter(R.layout.item_case_history_list)
        listAdapter.setEmptyView(R.layout.empty_view, requireView().findViewById(R.id.my_recyclerview))
        listAdapter.setEnableLoadMore(true)
        listAdapter.setOnLoadMoreListener({
            if (historyBean != null) {
                presenter?.loadCaseHistory(historyBean!!.page + 1)
            }
        }, requireView().findViewById<RecyclerView>(R.id.my_recyclerview))
        listAdapter.setOnItemChildClickListener(itemChildClickListener)
        requireView().findViewById<RecyclerView>(R.id.my_recyclerview).adapter = listAdapter
        popup = CaseMenuPopup(activity, null)
    }

    // 只在首次调用时自动刷新
    fun autoRefresh() {
        if (firstLoad) {
            // Starts the pull-to-refresh after a 500 ms delay, which fires onRefreshing and so the
            // page 1 request.
            requireView().findViewById<EasyRefreshLayout>(R.id.refreshLayout).autoRefresh(500L)
            firstLoad = false
        }
    }

    override fun showHistory(listBean: CaseHistoryListBean?, statusChanged: Boolean) {
        if (listBean != null) {
            historyBean = listBean
            // Page 1 replaces all rows and ends the pull-to-refresh; any other page is appended
            // and ends the adapter's load-more spinner.
            if (listBean.page == 1) {
                listAdapter.setNewData(listBean.data)
                requireView().findViewById<EasyRefreshLayout>(R.id.refreshLayout).refreshComplete()
            } else {
                listAdapter.addData(listBean.data)
                listAdapter.loadMoreComplete()
            }
            listAdapter.setEnableLoadMore(!listBean.lastPage)
            // Example: page 3 arriving with lastPage true is appended, load-more is turned off and
            // the end footer is added. A page 1 that is also the last page gets no footer, so a
            // single-page list shows none.
            if (listBean.lastPage && listBean.page != 1) {
                val footer = LayoutInflater.from(activity).inflate(R.layout.last_page_empty_view, null)
                listAdapter.addFooterView(footer)
            }
        }
        if (statusChanged) {
            // The status-changed dialog is shown once at a time, and only when the main pager is on index
            // 1, so it does not appear over another tab.
            if (!statusChangedDialog.isShowing) {
                val fragment = (activity as CaseIndexActivity).mainFragment
                if (fragment != null) {
                    val viewPager = fragment.requireView().findViewById<ViewPager>(R.id.my_viewpager)
                    if (viewPager.currentItem == 1) {
                        statusChangedDialog.show()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_case_history

    override fun hideLoading() {
        requireView().findViewById<EasyRefreshLayout>(R.id.refreshLayout).refreshComplete()
    }

    /**
     * Handles taps on a row's child views. The photo button opens the popup for that item. The
     * expand toggle flips the item's isExpand flag, shows or hides the detail layout, relabels the
     * toggle and rotates the arrow icon.
     */
    private val itemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
        when (view.id) {
            R.id.tv_photo_btn -> popup.show(view, listAdapter.getItem(position))
            R.id.tv_expand_damage_items -> {
                val ly = listAdapter.getViewByPosition(position, R.id.ly_case_info) as RelativeLayout
                val item = listAdapter.getItem(position)!!
                if (!item.isExpand) {
                    item.isExpand = true
                    ly.visibility = View.VISIBLE
                } else {
                    item.isExpand = false
                    ly.visibility = View.GONE
                }
                (listAdapter.getViewByPosition(position, R.id.tv_expand) as TextView).text =
                    if (item.isExpand) "收起" else "展开"
                val iconSwitch = listAdapter.getViewByPosition(position, R.id.iv_switch_icon) as ImageView
                val ra: RotateAnimation
                // The arrow turns from 0 to 180 degrees around its centre when opening and back
                // when closing. fillAfter keeps the final angle after the 300 ms animation ends.
                ra = if (item.isExpand) {
                    RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                } else {
                    RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                }
                ra.duration = 300
                ra.fillAfter = true
                iconSwitch.animation = ra
                ra.start()
            }
        }
    }
}
