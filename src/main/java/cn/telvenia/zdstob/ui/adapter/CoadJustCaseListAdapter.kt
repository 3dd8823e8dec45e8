/*
 * Fills one row of the survey and loss-assessment case list from a CoadJustCaseBean. convert
 * copies the bean's text fields into the row, picks a status badge from status, and registers the
 * row's four buttons for child clicks. formatReportTime tries an ISO-style pattern first; if that
 * fails, it strips letters and hands the rest to parseDate. Both paths shift the time 8 hours
 * before formatting.
 */
package cn.telvenia.zdstob.ui.adapter

import android.widget.TextView
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.ui.bean.CoadJustCaseBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 查勘定损案件Adapter
 */
class CoadJustCaseListAdapter(layoutResId: Int) : BaseQuickAdapter<CoadJustCaseBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: CoadJustCaseBean?) {
        // A null item sets null text, which a TextView shows as empty.
        helper.getView<TextView>(R.id.textview_regino).text = item?.registNo
        helper.getView<TextView>(R.id.textview_name).text = item?.name
        helper.getView<TextView>(R.id.textview_carnum).text = item?.carNumber
        helper.getView<TextView>(R.id.textview_gps).text = item?.address
        helper.getView<TextView>(R.id.textview_time).text = formatReportTime(item?.reportTime)

        // Statuses 1, -1 and 2 hide iv_state and show tv_state with their own label, and -1 and 2
        // share one background. Any other value, or a null item, shows iv_state and makes tv_state
        // invisible, so tv_state still takes its space.
        when(item?.status){
            1 -> {
                helper.setGone(R.id.iv_state,false)
                helper.setVisible(R.id.tv_state,true)
                val ctv = helper.getView<RTextView>(R.id.tv_state)
                ctv.text = mContext.getString(R.string.m050_do)
                ctv.helper.setBackgroundDrawableNormal(mContext.getDrawable(R.drawable.bg_case_list_do))
            }
            -1 -> {
                helper.setGone(R.id.iv_state,false)
                helper.setVisible(R.id.tv_state,true)
                val ctv = helper.getView<RTextView>(R.id.tv_state)
                ctv.text = mContext.getString(R.string.m050_do_again)
                ctv.helper.setBackgroundDrawableNormal(mContext.getDrawable(R.drawable.bg_case_coad_do_check))
            }
            2 -> {
                helper.setGone(R.id.iv_state,false)
                helper.setVisible(R.id.tv_state,true)
                val ctv = helper.getView<RTextView>(R.id.tv_state)
                ctv.text = mContext.getString(R.string.m050_start_coad_just)
                ctv.helper.setBackgroundDrawableNormal(mContext.getDrawable(R.drawable.bg_case_coad_do_check))
            }
            else -> {
                helper.setGone(R.id.iv_state,true)
                helper.setVisible(R.id.tv_state,false)
            }
        }

        // These ids go to the adapter's child click listener, where the screen tells taps apart by
        // view id; convert registers them again on each bind.
        helper.addOnClickListener(R.id.tv_one_key_to_nav)
        helper.addOnClickListener(R.id.tv_case_detail)
        helper.addOnClickListener(R.id.btn_accept)
        helper.addOnClickListener(R.id.btn_denied)
    }
    /**
     * Tries the "T" form first, then a letters-stripped fallback, and both add 8
     * hours. For example, "2020-01-01T20:30:00.000000" becomes "2020-01-02 04:30", because the
     * hour overflow rolls into the next day.
     */
    private fun formatReportTime(time: String?): String {
        // A null time becomes empty text, which fails both patterns and so comes back as an empty
        // string.
        var tmpTime = time.orEmpty()
        var date: Date? = null
        var dateFormat: SimpleDateFormat? = null
        var postTime: String
        try {
            // The fraction after the seconds is left unread: it is in microseconds.
            dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            date = dateFormat.parse(tmpTime)
            date!!.hours += 8
            dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.ENGLISH)
            postTime = dateFormat.format(date)
        } catch (e: ParseException) {
            // Each run of letters turns into one space, and text with no letters passes through
            // unchanged: "2020-01-01 20:30:00" goes on to parseDate as it is and ends up as
            // "2020-01-02 04:30".
            tmpTime = tmpTime.replace("[a-zA-Z]+".toRegex(), " ")
            date =
                    parseDate(tmpTime)//解析后时间加8小时
            // This output format uses the default locale, unlike the one in the try branch.
            val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // Text that neither pattern reads is shown as it came.
            postTime = if (date == null) time.orEmpty() else outputFormat.format(date)
        }
        return postTime
    }
     /**
      * Returns the parsed time plus 8 hours, or null when the text does not start with "yyyy-MM-dd
      * HH:mm:ss". Text after the seconds is ignored, because parse(String) needs only a leading
      * match.
      */
     private fun parseDate(strDate: String): Date? {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var date: Date? = null
        try {
            date = dateFormat.parse(strDate)
            date!!.hours += 8
        } catch (e: ParseException) {
        }
        return date
    }
}
