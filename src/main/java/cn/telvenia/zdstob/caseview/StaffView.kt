/*
 * Callbacks that receive a nullable staff record, the region results together with a list of
 * names, and case search results.
 */
package cn.telvenia.zdstob.caseview

import cn.telvenia.zdstob.base.BaseView
import cn.telvenia.zdstob.ui.bean.CaseSearchResult
import cn.telvenia.zdstob.ui.bean.RegionResult
import cn.telvenia.zdstob.ui.bean.StaffBean

interface StaffView : BaseView {
    fun showStaff(staff: StaffBean?)
    fun showRegions(regions: List<RegionResult>, regionNames: List<String>)
    fun showSearchResults(results: List<CaseSearchResult>)
}
