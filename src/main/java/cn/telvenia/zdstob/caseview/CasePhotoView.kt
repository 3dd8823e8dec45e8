/*
 * Callbacks that receive a nullable photo list, a raw fastjson JSONObject, and a certificate
 * upload result paired with the image bean it belongs to.
 */
package cn.telvenia.zdstob.caseview

import cn.telvenia.zdstob.base.BaseView
import cn.telvenia.zdstob.ui.bean.CasePhotoListBean
import cn.telvenia.zdstob.ui.bean.CertificateImageBean
import cn.telvenia.zdstob.ui.common.bean.UploadImageResult

import com.alibaba.fastjson.JSONObject

interface CasePhotoView : BaseView {
    fun showPhotos(photos: CasePhotoListBean?)
    fun showJson(json: JSONObject)
    fun showCertificateUpload(uploadResult: UploadImageResult, imageBean: CertificateImageBean)
}
