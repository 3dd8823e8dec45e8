package cn.telvenia.zdstob.ui.adapter

import android.widget.TextView
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.ui.bean.TuanCaiListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 团财险案件Adapter
 */
class TuanCaiCaseListAdapter(layoutResId: Int) : BaseQuickAdapter<TuanCaiListBean.DataBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: TuanCaiListBean.DataBean?) {
        helper.getView<TextView>(R.id.textview_regino).text = item?.registNo
        helper.getView<TextView>(R.id.textview_name).text = item?.reportorName
        helper.getView<TextView>(R.id.tv_tuancai_type).text = "险种："+item?.riskName
        helper.getView<TextView>(R.id.textview_gps).text = item?.address
        helper.getView<TextView>(R.id.textview_time).text = formatReportDate(item?.reportDate)

    }
    /**
     * Null or blank input is returned unchanged. Otherwise the "T" form is tried
     * first, then letters are replaced with spaces and "yyyy-MM-dd HH:mm:ss" is used. Both paths
     * add 8 hours and output "yyyy-MM-dd HH:mm".
     */
    private fun formatReportDate(date: String?): String? {
        var postTime: String? = date
        if (!date.isNullOrBlank()){
            try {
                // The fraction after the seconds is left unread: it is in microseconds.
                val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                val newDate = inputFormat.parse(date)
                newDate!!.hours += 8
                val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH)
                postTime = outputFormat.format(newDate)
            } catch (e: ParseException) {
                val tmpTime = date.replace("[a-zA-Z]+".toRegex(), " ")
                val oldDate = parseDate(tmpTime)
                val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                // Text that neither pattern reads is shown as it came.
                postTime = if (oldDate == null) date else outputFormat.format(oldDate)
            }
        }
        return postTime
    }
    /**
     * Returns the parsed time plus 8 hours, or null if the text does not match, since parse errors
     * are swallowed.
     */
    fun parseDate(text: String): Date? {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        try {
            date = dateFormat.parse(text)
            date!!.hours += 8
        } catch (e: ParseException) {
        }
        return date
    }
}
