/*
 * Handles a click on the replenish dialog's upload button. It opens UploadCertificateActivity with
 * the given case's caseId, registNo and replenish codes, then dismisses the activity's shared
 * replenishDialog. The field is left set, so the dialog is not rebuilt.
 */
package cn.telvenia.zdstob.ui.activity

import android.os.Bundle
import android.view.View
import cn.telvenia.zdstob.ui.bean.CaseNeedUploadListBean
import cn.telvenia.zdstob.util.IntentUtil

internal class UploadClickListener(private val caseNeedUploadListBean: CaseNeedUploadListBean, private val caseIndexActivity: CaseIndexActivity, list: List<CaseNeedUploadListBean>) : View.OnClickListener {

    override fun onClick(v: View) {
        val bundle = Bundle()
        bundle.putString("caseId", caseNeedUploadListBean.caseId)
        bundle.putString("registNo", caseNeedUploadListBean.registNo)
        bundle.putStringArrayList("replenishList", caseNeedUploadListBean.replenishList)
        IntentUtil.startActivity(caseIndexActivity, UploadCertificateActivity::class.java, bundle)
        caseIndexActivity.replenishDialog?.dismiss()
    }
}
