/*
 * Binds one loss item per row, showing its name and its sum with "元" appended; a null item or sum
 * shows as "null元", because a nullable String plus text writes null out.
 */
package cn.telvenia.zdstob.ui.adapter

import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.ui.bean.CaseHistoryListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CaseHistoryLossAdapter(
    layoutResId: Int,
    data: List<CaseHistoryListBean.DataBean.LossListBean>?
) :
    BaseQuickAdapter<CaseHistoryListBean.DataBean.LossListBean, BaseViewHolder>(
        layoutResId,
        data
    ) {
    override fun convert(helper: BaseViewHolder, bean: CaseHistoryListBean.DataBean.LossListBean?) {
        helper.setText(R.id.tv_damage_area, bean?.lossName)
        helper.setText(R.id.tv_damage_amount,bean?.sumLoss+"元")
    }
}
