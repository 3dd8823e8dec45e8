/*
 * Binds each case history row with the case number, name, plate, address and a display time, plus
 * a status label, an extra-info marker and a nested list of loss items. Clicks on the photo and
 * damage-expand views go to the outer list's child click listener. Report times are read first as
 * a 'T'-separated timestamp, and failing that as a space-separated one. Both paths add 8 hours
 * before formatting to minutes.
 */
package cn.telvenia.zdstob.ui.adapter

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.ui.bean.CaseHistoryListBean
import cn.telvenia.zdstob.ui.widget.ListDividerDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CaseHistoryListAdapter(layoutResId: Int) :
    BaseQuickAdapter<CaseHistoryListBean.DataBean, BaseViewHolder>(layoutResId) {
    /**
     * Most fields accept a null bean and show no text, but the expand label at the end needs bean
     * to be non-null.
     */
    override fun convert(helper: BaseViewHolder, bean: CaseHistoryListBean.DataBean?) {
        helper.getView<TextView>(R.id.textview_regino).text = bean?.registNo
        helper.getView<TextView>(R.id.textview_name).text = bean?.name
        helper.getView<TextView>(R.id.textview_carnum).text = bean?.carNumber
        helper.getView<TextView>(R.id.textview_gps).text = bean?.address
        helper.getView<TextView>(R.id.textview_time).text = formatReportTime(bean?.reportTime)
        helper.addOnClickListener(R.id.tv_photo_btn)
        helper.addOnClickListener(R.id.tv_expand_damage_items)
        var replenishList = bean?.replenishList
        // The marker shows only for a non-null, non-empty replenishList.
        if (replenishList == null) {
            helper.setVisible(R.id.tv_add_info, false)
        } else {
            helper.setVisible(R.id.tv_add_info, replenishList.size != 0)
        }

        helper.getView<TextView>(R.id.tv_case_state)
            .setText(
                mContext.getString(
                    when (bean?.status) {
                        0 -> R.string.case_item_status_0
                        1 -> R.string.case_item_status_1
                        2 -> R.string.case_item_status_2
                        3 -> R.string.case_item_status_3
                        else -> R.string.case_item_status_other
                    }
                )
            )
        val recycleLoss = helper.getView<RecyclerView>(R.id.recycle_loss)
        // A new layout manager and adapter are set on every bind, so a recycled row never keeps
        // the previous case's losses.
        var layoutManager = LinearLayoutManager(mContext)
        recycleLoss.layoutManager = layoutManager
        var lossList = bean?.lossList
        var damageItemsEmpty = false
        if (lossList == null) {
            damageItemsEmpty = true
        } else {
            if (lossList.isEmpty()) {
                damageItemsEmpty = true
            }
        }
        // Null and empty loss lists are treated alike: the expand view is gone and an adapter with
        // no data is set.
        if (damageItemsEmpty) {
            helper.setGone(R.id.tv_expand_damage_items, false)
            recycleLoss.adapter = CaseHistoryLossAdapter(R.layout.item_case_loss, null)
        } else {
            helper.setVisible(R.id.tv_expand_damage_items, true)
            // A recycled row keeps its divider; one is added only once.
            if (recycleLoss.itemDecorationCount == 0) recycleLoss.addItemDecoration(ListDividerDecoration(1))
            recycleLoss.adapter = CaseHistoryLossAdapter(R.layout.item_case_loss, bean?.lossList)
        }
        // The record info view is gone on every row.
        helper.setGone(R.id.tv_record_info, false)

        // expand
        val tvExpand = helper.getView<TextView>(R.id.tv_expand)
        // Only the label text follows isExpand here.
        if (bean!!.isExpand) {
            tvExpand.text = "收起"
        } else {
            tvExpand.text = "展开"
        }
    }


    /**
     * Any text that fails the first parse, null included, goes through the letter-stripping
     * fallback.
     */
    private fun formatReportTime(s: String?): String {
        var formatted: String
        try {
            // The fraction after the seconds is left unread: it is in microseconds.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            val date = formatter.parse(s.orEmpty())
            // Hours past 23 roll into the next day: 20:30 becomes 04:30 on the following date.
            date.hours = date.hours + 8
            val formatter2 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            formatted = formatter2.format(date)
        } catch (e: ParseException) {
            val dateOrigin = s.orEmpty()
            // Each run of letters becomes one space, so the 'T' separator turns into the space
            // parseDate expects.
            val expressTime = dateOrigin.replace("[a-zA-Z]+".toRegex(), " ")
            val date1 = parseDate(expressTime)
            val formatter2 = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // Text that neither pattern reads is shown as it came.
            formatted = if (date1 == null) dateOrigin else formatter2.format(date1)
        }
        return formatted
    }

    // Parses "yyyy-MM-dd HH:mm:ss" and shifts it by 8 hours; null if it cannot be parsed
    fun parseDate(text: String): Date? {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var parse =
            try {
                formatter.parse(text)
            } catch (e: ParseException) {
                null
            }
        // The shift is skipped on null, so a failed parse stays null and the caller keeps the raw
        // text.
        parse?.apply {
            hours = hours + 8
        }
        return parse
    }
}
