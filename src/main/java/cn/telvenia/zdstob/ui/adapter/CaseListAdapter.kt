/*
 * Binds each case search result row with the case number, name, plate, address and a display time.
 * The time is read first as a 'T'-separated timestamp. If that fails, letters become spaces and
 * parseDate tries again, and each path adds 8 hours before formatting to minutes.
 */
package cn.telvenia.zdstob.ui.adapter

import android.widget.TextView
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.ui.bean.CaseSearchResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CaseListAdapter(layoutResId: Int): BaseQuickAdapter<CaseSearchResult, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, result: CaseSearchResult?) {
        val tvCaseNo = helper.getView<TextView>(R.id.textview_regino)
        tvCaseNo.text = result?.registNo
        helper.getView<TextView>(R.id.textview_name).text = result?.name
        helper.getView<TextView>(R.id.textview_carnum).text = result?.carNumber
        helper.getView<TextView>(R.id.textview_gps).text = result?.address
        helper.getView<TextView>(R.id.textview_time).text = formatReportTime(result?.reportTime)
    }

    private fun formatReportTime(s: String?): String {
        var formatted: String
        try {
            // The fraction after the seconds is left unread: it is in microseconds.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            // parse reads only as far as the pattern needs, so text after the seconds does not
            // make it fail.
            val date = formatter.parse(s.orEmpty())
            // Hours past 23 roll into the next day: 22:15 becomes 06:15 on the following date.
            date.hours = date.hours+8
            val formatter2 = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
            formatted = formatter2.format(date)
        } catch (e: ParseException) {
            val dateOrigin = s.orEmpty()
            // Each run of letters becomes one space, so "T" turns into the separator that
            // parseDate reads.
            val expressTime = dateOrigin.replace("[a-zA-Z]+".toRegex()," ")
            val date1 = parseDate(expressTime)
            val formatter2 = SimpleDateFormat("yyyy-MM-dd HH:mm")
            // Text that neither pattern reads is shown as it came.
            formatted = if (date1 == null) dateOrigin else formatter2.format(date1)
        }
        return formatted
    }

    // Parses "yyyy-MM-dd HH:mm:ss" and shifts it by 8 hours; null if it cannot be parsed
    fun parseDate(text: String): Date?  {
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var parse =  try {
            formatter.parse(text)
        } catch (e: ParseException) {
            null
        }
        parse?.apply {
            // Runs only when parsing worked; the same 8-hour rollover applies here.
            hours= hours+8
        }
        return parse
    }
}
