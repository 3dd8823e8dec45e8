/*
 * Shows a case search page and a case history page as two tabs in a ViewPager linked to a tab
 * layout, with a footer holding the app version and a logout link. initData builds both child
 * fragments and the adapter. Switching to the history page clears the search inputs, hides the
 * keyboard and refreshes the history. getInstance hands out one shared instance, so onDestroy
 * empties the list of fragments before initData can run on that instance again.
 */
package cn.telvenia.zdstob.fragment.casesearch

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.FragmentTabAdapter
import cn.telvenia.zdstob.base.BaseMvpFragment
import cn.telvenia.zdstob.base.BasePresenter
import cn.telvenia.zdstob.casesearch.CaseHistoryFragment
import cn.telvenia.zdstob.casesearch.CaseSearchFragment
import cn.telvenia.zdstob.log.LoggerProvider
import cn.telvenia.zdstob.ui.activity.CaseIndexActivity
import cn.telvenia.zdstob.util.AppUtils
import cn.telvenia.zdstob.util.PreferenceStore
import kotlinx.android.synthetic.main.fragment_case_tab.*

class CaseTabFragment : BaseMvpFragment<BasePresenter<*, *>>() {
    // The order here is the tab order: index 0 is search and index 1 is history, which
    // onPageSelected relies on.
    private val fragments = ArrayList<Fragment>()

    private lateinit var caseSearchFragment: CaseSearchFragment

    private lateinit var caseHistoryFragment: CaseHistoryFragment

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so a later initData on this reused instance doesn't append the two tabs
        // again.
        fragments.clear()
    }

    override fun initData() {
        // This is null when the fragment has no context, and it is passed to the adapter as is.
        val tabTitles = context?.resources?.getStringArray(R.array.case_tab_titles)

        caseSearchFragment = CaseSearchFragment()
        fragments.add(caseSearchFragment)

        caseHistoryFragment = CaseHistoryFragment()
        fragments.add(caseHistoryFragment)

        my_viewpager.apply {
            adapter = FragmentTabAdapter(childFragmentManager,
                    fragments, tabTitles)
        }
        xTablayout.setupWithViewPager(my_viewpager)
        my_viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Second tab is the case history
                if(position == 1){
                    resetSearch()
                    // This runs on every switch to the history tab, not only the first one.
                    caseHistoryFragment.autoRefresh()
                }
            }

        })
    }

    override fun initView() {
        val version = AppUtils.getVersionName(activity)
        tv_version.text = "版本：$version"

        tv_logout.setOnClickListener {
            val activity = activity
            // Only a CaseIndexActivity host can show the logout confirmation; under any other host
            // the tap does nothing.
            if (activity is CaseIndexActivity){
                activity.showLogoutConfirm()
            }
        }

        val role = PreferenceStore.getString("role")
        // The code only ever makes the link visible; its default visibility comes from the layout.
        if (role.contains("b-adjuster")) {
            tv_logout.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_case_tab
    }

    // Leaving the search tab clears what was typed there and hides the keyboard.
    private fun resetSearch() {
        caseSearchFragment.view?.findViewById<EditText>(R.id.edit_casenum)?.text?.clear()
        caseSearchFragment.view?.findViewById<EditText>(R.id.edit_casenum_full)?.text?.clear()
        caseSearchFragment.hideKeyboard()
    }

    override fun createPresenter(): BasePresenter<*, *>? {
        // No presenter is created for this fragment.
        return null
    }

    companion object {
        @Volatile
        private var instance: CaseTabFragment? = null

        /**
         * The volatile field and the second null check inside the lock mean that threads racing
         * here create just one instance. The same instance is returned even after onDestroy.
         */
        fun getInstance(): CaseTabFragment? {
            LoggerProvider.getLogger().debug("instance:$instance")
            if (instance == null) {
                synchronized(CaseTabFragment::class) {
                    if (instance == null) {
                        instance = CaseTabFragment()
                    }
                }
            }
            return instance
        }
    }

}
