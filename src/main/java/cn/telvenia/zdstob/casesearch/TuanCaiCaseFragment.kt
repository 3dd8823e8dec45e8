/*
 * Shows a paged list of TuanCai cases with pull-to-refresh and load-more, and opens a RoomActivity
 * for a tapped case. initData builds the adapter and then starts an automatic refresh. The refresh
 * listener asks the presenter for page 1, and load-more asks for the page after the last one
 * received. The presenter answers through showData, which replaces or appends rows and turns
 * load-more on or off by lastPage, or through stopRefresh. A tap checks the battery level first
 * and asks for confirmation when the charge is low.
 */
package cn.telvenia.zdstob.casesearch

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.BatteryManager
import android.os.Bundle
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager

import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseMvpFragment
import cn.telvenia.zdstob.caseview.TuanCaiView
import cn.telvenia.zdstob.presenter.TuanCaiPresenter
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity
import cn.telvenia.zdstob.ui.activity.RoomActivity
import cn.telvenia.zdstob.ui.adapter.TuanCaiCaseListAdapter
import cn.telvenia.zdstob.ui.bean.TuanCaiListBean
import cn.telvenia.zdstob.util.AppUtils
import cn.telvenia.zdstob.util.IntentUtil

import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.fragment_tuancai.*

class TuanCaiCaseFragment : BaseMvpFragment<TuanCaiPresenter>(), TuanCaiView {

    // The last page received. It stays null until the first showData, so load-more requests
    // nothing before then, and its page number is the base for the next request.
    private var listBean : TuanCaiListBean? = null
    // Assigned in initData. onRefreshing and showData use it, so they must not run before initData
    // has finished.
    private lateinit var listAdapter: TuanCaiCaseListAdapter

    override fun initData() {
        // 使用BaseQuickAdapter
        val linearLayoutManager = LinearLayoutManager(activity)
        my_recyclerview.layoutManager = linearLayoutManager
        listAdapter = TuanCaiCaseListAdapter(R.layout.fragment_tuancai_item)
        listAdapter.setEmptyView(R.layout.item_no_data, my_recyclerview)
        listAdapter.setEnableLoadMore(true)
        // Requests the page after the last one shown. For example, after page 2 it requests page
        // 3.
        listAdapter.setOnLoadMoreListener({
            listBean?.let {
                val page = listBean!!.page + 1
                presenter?.loadTuanCaiList(page)
            }
        }, my_recyclerview)
        listAdapter.onItemClickListener = itemClickListener
        my_recyclerview.adapter = listAdapter

        // 进入后直接下拉
        refreshLayout.autoRefresh(200)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tuancai
    }

    override fun initView() {
        // 显示版本
        val versionName = AppUtils.getVersionName(activity)
        tv_version.text = "版本：$versionName"

        tv_logout.setOnClickListener {
            if (activity is CaseIndexActivity) {
                (activity as CaseIndexActivity).showLogoutConfirm()
            }
        }

        // 下拉刷新
        refreshLayout.setLoadMoreModel(LoadModel.NONE)
        refreshLayout.addEasyEvent(object :
            EasyRefreshLayout.EasyEvent {
            override fun onRefreshing() {
                // easyrefreshlayout刷新监听
                presenter?.loadTuanCaiList(1)
                // Removes the "no new data" footer from an earlier last page, so the refreshed
                // list starts without it.
                listAdapter.removeAllFooterView()
            }

            override fun onLoadMore() {
            }
        })
    }

    // A null result changes nothing, and the spinners are left as they are.
    override fun showData(listBean: TuanCaiListBean?) {
        if (listBean != null) {
            this.listBean = listBean
            // Page 1 replaces the list and ends the refresh spinner. Any other page is appended
            // and ends the load-more indicator.
            if (listBean.page == 1) {
                listAdapter.setNewData(listBean.data)
                refreshLayout.refreshComplete()
            } else {
                listAdapter.addData(listBean.data)
                listAdapter.loadMoreComplete()
            }

            // On the last page, load-more stops. The footer is added only when paging went past
            // page 1, so a single-page list shows no footer.
            if (listBean.lastPage) {
                listAdapter.setEnableLoadMore(false)
                if (listBean.page != 1) {
                    listAdapter.addFooterView(LayoutInflater.from(activity).inflate(R.layout.item_no_new_data, null))
                }
            } else {
                listAdapter.setEnableLoadMore(true)
            }

        }
    }

    override fun createPresenter(): TuanCaiPresenter? {
        return TuanCaiPresenter(this)
    }

    // Ends the refresh spinner without touching the list data.
    override fun stopRefresh() {
        refreshLayout.refreshComplete()
    }

    // Reads the battery charge before it opens the case room, so it can warn when the charge may
    // be too low for a video call.
    private val itemClickListener: BaseQuickAdapter.OnItemClickListener =
        BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val batteryManager = activity?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            val battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            logger?.error("当前电量：$battery")
            // Values from 1 to 40 show the confirmation dialog, and anything else opens the room
            // directly. For example, 85 opens it, 0 opens it, and 30 asks first.
            if (battery < 1 || battery > 40) {
                var item = listAdapter.getItem(position)
                var bundle = Bundle()
                bundle.putBoolean("isTuanCai", true)
                // The caseId is trimmed of whitespace, while registNo is passed unchanged.
                bundle.putString("caseId", item?.caseId?.trim())
                bundle.putString("registNo", item?.registNo)
                IntentUtil.startActivity(activity, RoomActivity::class.java, bundle)
            } else {
                // Confirming builds the same bundle as the direct path, and cancelling only
                // dismisses the dialog.
                val alertDialog = AlertDialog.Builder(activity)
                    .setTitle("电量不足")
                    .setMessage("您的电量可能不足以支持完整的视频通话，确定要继续吗？")
                    .setNegativeButton("取消") { dialog, _ -> dialog?.dismiss() }
                    .setPositiveButton("确认", DialogInterface.OnClickListener { _, _ ->
                        var item = listAdapter.getItem(position)
                        var bundle = Bundle()
                        bundle.putBoolean("isTuanCai", true)
                        bundle.putString("caseId", item?.caseId?.trim())
                        bundle.putString("registNo", item?.registNo)
                        IntentUtil.startActivity(activity, RoomActivity::class.java, bundle)
                    })
                alertDialog.show()
            }

        }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
