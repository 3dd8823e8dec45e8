/*
 * Lets a user find cases and open one in a video room, while a coloured view shows live network
 * quality. On start, initData asks the presenter for regions. showRegions stores them and requests
 * staff info, and showStaff then fills the region picker and preselects the staff member's region.
 * Both searches go through the presenter, which answers through showSearchResults, and
 * isShortSearch, set by whichever search ran last, picks the empty-result message. An RtcEngine is
 * created in initData only to run a last-mile network test, and its quality reports recolour the
 * signal view until onDestroy releases the engine.
 */
package cn.telvenia.zdstob.casesearch

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.BatteryManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseMvpFragment
import cn.telvenia.zdstob.caseview.StaffView
import cn.telvenia.zdstob.event.RxBus
import cn.telvenia.zdstob.presenter.CaseSearchPresenter
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity
import cn.telvenia.zdstob.ui.activity.RoomActivity
import cn.telvenia.zdstob.ui.adapter.CaseListAdapter
import cn.telvenia.zdstob.ui.bean.CaseSearchResult
import cn.telvenia.zdstob.ui.bean.RegionResult
import cn.telvenia.zdstob.ui.bean.StaffBean
import cn.telvenia.zdstob.util.IntentUtil
import cn.telvenia.zdstob.util.PreferenceStore


import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine

import java.util.Locale

class CaseSearchFragment : BaseMvpFragment<CaseSearchPresenter>(), StaffView,
    View.OnClickListener {

    /**
     * The presenter receives this fragment as its StaffView and calls back into showRegions,
     * showStaff and showSearchResults.
     */
    override fun createPresenter(): CaseSearchPresenter {
        return CaseSearchPresenter(this)
    }


    /**
     * Does nothing, because each button gets its own listener in initView.
     */
    override fun onClick(v: View?) {}

    private lateinit var parent: CaseIndexActivity
    // 区域列表
    private var regionNames: List<String>? = null
    /**
     * Created in initData and released in onDestroy, it is used only for the last-mile network
     * test.
     */
    private var rtcEngine: RtcEngine? = null;
    private lateinit var listAdapter: CaseListAdapter
    private var regions: List<RegionResult>? = null
    /**
     * Index into both regions and regionNames. It is written by the picker and by showStaff and
     * read by searchByShortCaseNum, so both lists must come from the same showRegions call.
     */
    private var currentPos = 0

    // 区域选择器
    private var regionPicker: OptionsPickerView<String>? = null

    // 是否为短号码搜索
    private var isShortSearch = true

    private fun initRegionPicker() {
        // Only options1 is used, because the picker has a single column without linkage.
        val listener = OnOptionsSelectListener { options1, option2, options3, v ->
            currentPos = options1
            val text = regionNames!![options1]
            val regionView = requireView().findViewById<RTextView>(R.id.tv_region)
            regionView.text = text
        }

        val builder = OptionsPickerBuilder(activity, listener)
        builder.setSubmitText("确定")
        builder.setCancelText("取消")
        builder.setTitleText("城市选择")
        builder.setSubCalSize(16)
        builder.setTitleSize(18)
        builder.setTitleColor(resources.getColor(R.color.textview_blue))
        builder.setSubmitColor(resources.getColor(R.color.textview_gray))
        builder.setCancelColor(resources.getColor(R.color.textview_gray))
        builder.setTitleBgColor(resources.getColor(R.color.white))
        builder.setBgColor(resources.getColor(R.color.white))
        builder.setContentTextSize(18)
        builder.setCyclic(false)
        // A colour of 0 is fully transparent, which hides the divider lines.
        builder.setDividerColor(0)
        builder.setLineSpacingMultiplier(1.7f)
        builder.setOutSideCancelable(true)
        builder.setLinkage(false)
        regionPicker = builder.build<String>()
    }

    /**
     * Does nothing if regions has not loaded yet, so no request is sent and no message is shown.
     */
    private fun searchByShortCaseNum() {
        isShortSearch = true
        val shortSearchText = requireView().findViewById<EditText>(R.id.edit_casenum).text.toString()
        // Needs at least six characters: "12345" shows the toast and "123456" searches in the
        // selected region.
        if (shortSearchText.isNotBlank() && requireView().findViewById<EditText>(R.id.edit_casenum).text.length >= 6) {
            regions?.let {
                presenter?.searchByAreaAndPlate(
                    it[currentPos].id,
                    requireView().findViewById<EditText>(R.id.edit_casenum).text.toString()
                )
            }
        } else {
            showToast("请输入6位的案件号，进行搜索")
        }
    }

    private fun searchByFullCaseNum() {
        isShortSearch = false
        val fullSearchInput = requireView().findViewById<REditText>(R.id.edit_casenum_full).text.toString()
        if (fullSearchInput.isNotBlank()) {
            // For example, "20230001234" (11 characters, digit first) goes to searchByRegistNo,
            // while "a12345" goes to searchByCarNumber as "A12345".
            if ("""^[0-9]+""".toRegex().containsMatchIn(requireView().findViewById<REditText>(R.id.edit_casenum_full).text) && requireView().findViewById<REditText>(R.id.edit_casenum_full).length() > 9) { // 以数字开头且长度大于9的视为完整案件号，否则视为车牌号
                presenter?.searchByRegistNo(
                    requireView().findViewById<REditText>(R.id.edit_casenum_full)?.text.toString()
                )
            } else {
                presenter?.searchByCarNumber(requireView().findViewById<REditText>(R.id.edit_casenum_full)?.text.toString().uppercase(Locale.getDefault()))

            }

        }

    }

    private fun showRegionPicker() {
        // If regions are not loaded yet, another load is started instead of showing an empty
        // picker, and the user must tap again after showStaff fills it.
        if (regionNames == null) {
            presenter?.loadRegions()
        } else {
            hideKeyboard()
            regionPicker?.show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_case_search
    }

    /**
     * The last-mile test is stopped before the engine is destroyed, and all RxBus registrations
     * are dropped before the base class cleans up.
     */
    override fun onDestroy() {
        logger?.debug("onDestroy")
        if (rtcEngine != null) {
            rtcEngine!!.disableLastmileTest()
            RtcEngine.destroy()
        }
        RxBus.getInstance().unregister("callInstruct")
        RxBus.getInstance().unregister("hangup")
        RxBus.getInstance().unregisterAll()
        super.onDestroy()
    }

    override fun initData() {
        // Starts the chain regions, then staff, then picker, described in the overview.
        presenter?.loadRegions()
        // The server flag saved at login picks which App ID the engine is created with.
        val agoraAppId =
            if (PreferenceStore.getBoolean("login_server_is_yhl")) "YOUR_AGORA_APP_ID_A" else "YOUR_AGORA_APP_ID_B"
        rtcEngine = RtcEngine.create(activity, agoraAppId, object : IRtcEngineEventHandler() {
            // Reports come on the engine's thread; the views change on the main thread while the
            // fragment still has them.
            override fun onLastmileQuality(quality: Int) {
                activity?.runOnUiThread { if (view != null) setSignalLevel(quality) }
            }
        })

        rtcEngine?.enableWebSdkInteroperability(true)
        // Starts the network probe whose results arrive through onLastmileQuality above.
        rtcEngine?.enableLastmileTest()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView() {
        if (activity is CaseIndexActivity) {
            // parent is set only when the host is a CaseIndexActivity, and the logout listener
            // below reads it.
            parent = activity as CaseIndexActivity
        }

        val role = PreferenceStore.getString("role")
        // Roles containing "b-adjuster" get no logout button.
        if (role.contains("b-adjuster")) {
            val btnLogout = requireView().findViewById<Button>(R.id.btn_logout)
            btnLogout.visibility = View.GONE
        }



        requireView().findViewById<RTextView>(R.id.tv_region).setOnClickListener {
            showRegionPicker()
        }
        // The short search runs from this button or from the keyboard's search action, and the
        // full search has the same two triggers.
        requireView().findViewById<Button>(R.id.btn_search).setOnClickListener {
            searchByShortCaseNum()
        }
        requireView().findViewById<Button>(R.id.btn_logout).setOnClickListener {
            parent.clearSession()
            parent.logout()
        }
        requireView().findViewById<Button>(R.id.btn_search_full).setOnClickListener {
            searchByFullCaseNum()
        }
        requireView().findViewById<EditText>(R.id.edit_casenum).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                // The button is enabled for any non-blank text, so fewer than six characters still
                // reach the toast in searchByShortCaseNum.
                var btnSearch = requireView().findViewById<Button>(R.id.btn_search)
                btnSearch.isEnabled = editable.toString().trim().isNotBlank()
            }
        })

        requireView().findViewById<EditText>(R.id.edit_casenum).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchByShortCaseNum()
                    handled = true
                }
                return handled
            }
        })


        requireView().findViewById<REditText>(R.id.edit_casenum_full).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                var btnSearch = requireView().findViewById<Button>(R.id.btn_search_full)
                btnSearch.isEnabled = editable.toString().trim().isNotBlank()
            }
        })
        requireView().findViewById<REditText>(R.id.edit_casenum_full).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchByFullCaseNum()
                    handled = true
                }
                return handled
            }
        })

        val linearLayoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.myRecyclerView).layoutManager = linearLayoutManager
        // The picker is built here but gets its names only in showStaff.
        initRegionPicker()
        listAdapter = CaseListAdapter(R.layout.item_caseindex)
        listAdapter.setOnItemClickListener(itemClickListener)
        requireView().findViewById<RecyclerView>(R.id.myRecyclerView).adapter = listAdapter;
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when initView attaches it
     * to the adapter.
     */
    private val itemClickListener = object : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            //通过系统服务得到电量管理器
            val batteryManager = activity?.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            //获取当前电量
            val battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            logger?.error("当前电量：$battery")
            // A charge from 1 to 40 percent asks for confirmation first. Any other value, such as
            // 0 or 75, opens the room at once.
            if (battery in 1..40) {
                // The positive button reads the item when it is clicked, using the position
                // captured from the tap.
                AlertDialog.Builder(activity)
                    .setTitle("电量不足")
                    .setMessage("您的电量可能不足以支持完整的视频通话，确定要继续吗？")
                    .setNegativeButton("取消", DialogDismissListener)
                    .setPositiveButton("确认") { _, _ ->
                        val item = listAdapter.getItem(position)
                        val bundle = Bundle()
                        // The id is trimmed before it is passed to RoomActivity, and registNo is
                        // passed as it is.
                        bundle.putString("caseId", item?.id?.trim())
                        bundle.putString("registNo", item?.registNo)
                        IntentUtil.startActivity(activity, RoomActivity::class.java, bundle)
                    }
                    .show()
            } else {
                val item = listAdapter.getItem(position)
                val bundle = Bundle()
                bundle.putString("caseId", item?.id?.trim())
                bundle.putString("registNo", item?.registNo)
                IntentUtil.startActivity(activity, RoomActivity::class.java, bundle)
            }

        }
    }

    /**
     * Must run on the main thread while the view exists. Qualities 1 to 6 go from green to red,
     * and any other value leaves the current colour.
     */
    fun setSignalLevel(level: Int) {
        when (level) {
            1 -> requireView().findViewById<TextView>(R.id.textview_signal).setBackgroundColor(Color.GREEN)
            2 -> requireView().findViewById<TextView>(R.id.textview_signal).setBackgroundColor(resources.getColor(R.color.signal_orange))
            3 -> requireView().findViewById<TextView>(R.id.textview_signal).setBackgroundColor(Color.YELLOW)
            4 -> requireView().findViewById<TextView>(R.id.textview_signal).setBackgroundColor(resources.getColor(R.color.signal_orange2))
            5 -> requireView().findViewById<TextView>(R.id.textview_signal).setBackgroundColor(resources.getColor(R.color.signal_orange3))
            6 -> requireView().findViewById<TextView>(R.id.textview_signal).setBackgroundColor(Color.RED)
            else -> {
            }
        }
    }

    override fun showSearchResults(list: List<CaseSearchResult>) {
        // Old results stay in the adapter but are hidden behind the no-data image.
        if (list.isEmpty()) {
            requireView().findViewById<ImageView>(R.id.iv_no_data).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.myRecyclerView).visibility = View.GONE
            if (isShortSearch)
                showToast("案件号后六位无结果，请尝试输入完整案件号进行搜索")
            else showToast("无相关的案件，请尝试重新输入进行搜索")
        } else {
            requireView().findViewById<RecyclerView>(R.id.myRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_no_data).visibility = View.GONE
            listAdapter.setNewData(list)
        }
    }

    override fun showRegions(list: List<RegionResult>, nameList: List<String>) {
        this.regionNames = nameList
        this.regions = list
        // Staff info is requested only after the region lists are stored, because showStaff
        // indexes into them.
        presenter?.loadStaffInfo()
    }

    override fun showStaff(staffBean: StaffBean?) {
        // The picker receives its region names here, after both loads have finished.
        regionPicker?.setPicker(regionNames)
        val regionName = staffBean?.regionName
        val index = regionNames?.indexOf(regionName?.firstOrNull())
        // When no match is found, the first name is shown but currentPos keeps its earlier value
        // (0 at start).
        if (index != -1) {
            requireView().findViewById<RTextView>(R.id.tv_region).text =
                regionNames!![index!!]
            currentPos = index
            regionPicker!!.setSelectOptions(index)

        } else {
            requireView().findViewById<RTextView>(R.id.tv_region).text =
                regionNames!![0]
        }
    }
}
