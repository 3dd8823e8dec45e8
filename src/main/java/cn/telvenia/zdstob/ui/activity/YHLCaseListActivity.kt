package cn.telvenia.zdstob.ui.activity

import android.view.View
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.casesearch.CaseSearchFragment

/**
 * The case list without the history tab: the search alone, on CaseIndexActivity's layout and with
 * its session duties (realtime link, call-backs, replenish reminder, clearSession and logout).
 */
class YHLCaseListActivity : CaseIndexActivity() {

    override fun initView() {
        applyStatusBarPadding(findViewById<View>(R.id.ll_main))
        replaceFragment(CaseSearchFragment(), R.id.fragment_container)
    }
}
