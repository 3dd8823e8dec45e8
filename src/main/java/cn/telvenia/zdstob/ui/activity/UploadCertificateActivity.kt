/*
 * Lets the user pick, replace and delete certificate photos for one case, then uploads the new or
 * changed ones stamped with the current time and registNo. initData reads the case id,
 * registration number and requested certificate codes from the Intent. From these it works out how
 * many photos are required, asks the presenter for the case's saved photos and starts a location
 * request. The grid keeps a trailing add placeholder row, and whenever it reaches 11 rows the last
 * row is dropped, so it holds ten photos. On submit each row whose path is a local file is scaled,
 * watermarked, saved to an upload folder and sent through the presenter; showCertificateUpload
 * then posts the record with the stored location, and showJson counts finished requests until all
 * are done.
 */
package cn.telvenia.zdstob.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.telvenia.zdstob.MyApplication
import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.base.BaseActivity
import cn.telvenia.zdstob.dialog.CaseDialog
import cn.telvenia.zdstob.presenter.CertificatePresenter
import cn.telvenia.zdstob.caseview.CasePhotoView
import cn.telvenia.zdstob.ui.adapter.UploadCertificateAdapter
import cn.telvenia.zdstob.ui.bean.CasePhotoListBean
import cn.telvenia.zdstob.ui.bean.CertificateImageBean
import cn.telvenia.zdstob.ui.common.bean.ServerInfoResult
import cn.telvenia.zdstob.ui.common.bean.UploadImageResult
import cn.telvenia.zdstob.ui.widget.SampleImagePopup
import cn.telvenia.zdstob.util.BitmapWatermarkUtil
import cn.telvenia.zdstob.util.FileUtil
import cn.telvenia.zdstob.util.GlideEngineProvider
import cn.telvenia.zdstob.util.PreferenceStore
import cn.telvenia.zdstob.util.TimeUtils

import com.alibaba.fastjson.JSONObject
import com.amap.api.location.AMapLocation
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.ruffian.library.widget.RTextView

import java.io.File
import java.io.FileOutputStream

import location.amap.helper.LocationHelper
import location.amap.helper.OnLocationListener

class UploadCertificateActivity : BaseActivity<CertificatePresenter>(), View.OnClickListener, CasePhotoView, OnLocationListener {

    private lateinit var caseId: String
    /**
     * Printed as the second watermark line on every uploaded image, next to the current time.
     */
    private lateinit var registNo: String
    private lateinit var imgAdapter: UploadCertificateAdapter
    private lateinit var popup: SampleImagePopup
    private lateinit var leaveDialog: CaseDialog

    /**
     * Last fix delivered by LocationHelper; stays null until the first callback, and then the
     * posted coordinates are null too.
     */
    private var location: AMapLocation? = null
    private var replenishList: ArrayList<String>? = null
    /**
     * Number of upload requests sent but not yet answered through showJson; raised in
     * submitUpload, lowered once per showJson call.
     */
    private var pendingCount = 0
    /**
     * Set when a submit actually sent a file, so showJson only shows the success toast and clears
     * the folder after a real submit and not after other responses.
     */
    private var hasPendingUpload = false

    /**
     * Minimum number of saved photos before leaving without the warning dialog; summed per
     * requested certificate code in initData.
     */
    private var requiredCount = 0
    private var cameraSwitch = false

    override fun getLayoutId(): Int = R.layout.activity_upload_certificate

    override fun initView() {
        setTitleText(getString(R.string.upload_certificate))
        toolbar?.setNavigationOnClickListener { onBackRequested() }

        findViewById<ImageView>(R.id.iv_sample_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sample_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sample_3).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sample_4).setOnClickListener(this)
        popup = SampleImagePopup(this, null)
        findViewById<RTextView>(R.id.btn_ok).setOnClickListener(this)

        createLeaveDialog()
        // Any configured value other than the string "false" switches picking to camera-only mode.
        // The value is cast to a non-null String, so a null entry throws.
        if ((MyApplication.getInstance().appConfigMap.containsKey("cameraSwitch"))) {
            cameraSwitch =
                (MyApplication.getInstance().appConfigMap.getValue("cameraSwitch") as String) != "false"
            logger.error("[openGallery] cameraSwitch:$cameraSwitch")
        }
    }

    private fun onBackRequested() {
        // The data size minus one leaves out the add placeholder row, so fewer photo rows than
        // required goes straight to the dialog.
        if (imgAdapter.data.size - 1 < requiredCount) {
            leaveDialog.show()
        } else {
            // Counts rows whose id is not -1, which are the rows backed by a server record
            // (showCertificateUpload sends lastId only for those). A picked but unsubmitted photo
            // does not count, so leaving still warns.
            var count = 0
            imgAdapter.data.forEach {
                if (it.id != -1) {
                    count++
                }
            }
            if (count >= requiredCount) {
                MyApplication.getInstance().finishTopActivity()
            } else {
                leaveDialog.show()
            }
        }
    }
    private fun createLeaveDialog() {
        // The cancel button leaves anyway by finishing the top activity, while the continue button
        // only closes the dialog and keeps the user on the screen.
        leaveDialog = CaseDialog(this, R.style.CaseLeaveDialog).apply {
            setMessage(getString(R.string.ask_leave))
            setCancelButton(getString(R.string.i_leave)) {
                leaveDialog.dismiss()
                MyApplication.getInstance().finishTopActivity()
            }
            setUploadButton(getString(R.string.continue_upload)) {
                leaveDialog.dismiss()
            }
        }
    }

    /**
     * Uses cameraSwitch, so it must run after initView has read the config, because the flag is
     * passed into the adapter constructor below.
     */
    override fun initData() {
        caseId = intent.getStringExtra("caseId")
        registNo = intent.getStringExtra("registNo")
        replenishList = intent.getStringArrayListExtra("replenishList")

        val tips = StringBuffer()

        // Each code shows its sample image and adds a label; codes 6, 7 and 8 need two photos each
        // and 9 needs one. For example ["6", "9"] gives requiredCount 3. Unknown codes are
        // ignored, and a missing list leaves requiredCount at 0 and the tip text untouched.
        replenishList?.let { list ->
            list.forEach {

                when (it) {
                    "6" -> {
                        findViewById<ImageView>(R.id.iv_sample_1).setImageResource(R.drawable.sample_driving_licence)
                        tips.append("驾驶证照片、")
                        requiredCount += 2
                    }
                    "7" -> {
                        findViewById<ImageView>(R.id.iv_sample_2).setImageResource(R.drawable.sample_vehicle_licence)
                        tips.append("行驶证照片、")
                        requiredCount += 2
                    }
                    "8" -> {
                        findViewById<ImageView>(R.id.iv_sample_3).setImageResource(R.drawable.sample_id_card)
                        tips.append("身份证照片、")
                        requiredCount += 2
                    }
                    "9" -> {
                        findViewById<ImageView>(R.id.iv_sample_4).setImageResource(R.drawable.sample_bank_card)
                        tips.append("银行卡照片、")
                        requiredCount += 1
                    }
                }
            }

            if (tips.isNotEmpty()) {
                // Removes the trailing separator left after the last label before the labels are
                // put into the tip string.
                tips.deleteCharAt(tips.length - 1)
                findViewById<TextView>(R.id.tv_need_tips).text =
                    String.format(getString(R.string.tips_you_need_upload), tips.toString())
            } else {
                findViewById<TextView>(R.id.tv_need_tips).text = ""

            }
        }
        presenter?.loadCasePhotos(caseId)
        LocationHelper.getInstance(this).requestLocation(this)
        findViewById<RecyclerView>(R.id.my_recyclerview).layoutManager = GridLayoutManager(this, 2)
        //add占位图
        imgAdapter = UploadCertificateAdapter(R.layout.item_upload_certificate, cameraSwitch)
        // Starts the grid with only the add placeholder; saved photos from showPhotos and picked
        // photos are inserted before it.
        imgAdapter.addData(
            CertificateImageBean(
                "", true
            )
        )
        findViewById<RecyclerView>(R.id.my_recyclerview).adapter = imgAdapter

        //recyclerview item点击事件
        imgAdapter.setOnItemClickListener { adapter, view, position ->
            imgAdapter.selectedPosition = position
            openPictureSelector()
        }

        //item中的删除按钮点击事件
        imgAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_delete -> {
                    val item = imgAdapter.getItem(position)
                    // Rows with a server id are also deleted on the server; rows that were only
                    // picked locally are just removed from the grid.
                    if (item?.id != -1) {
                        presenter?.deleteImage(item?.id!!)
                    }
                    adapter.remove(position)
                    // If the list had been full, the placeholder was trimmed away, so after a
                    // delete one is added back at the end so more photos can be picked.
                    if (!imgAdapter.getItem(imgAdapter.itemCount -1)!!.isAdd){
                        imgAdapter.addData(
                            CertificateImageBean(
                                "", true
                            )
                        )
                    }
                }
            }
        }
    }

    override fun setLocation(addressResult: AMapLocation?) {
        location = addressResult
    }

    /**
     * Each saved photo is inserted at position 0, so the rows end up in reverse of the server
     * order. Each row's URL is the file site from the stored server info joined with the
     * attachment path.
     */
    override fun showPhotos(casePhotoList: CasePhotoListBean?) {
        val serverInfoResult = PreferenceStore.getObject("SERVER_INFO_RESULT") as ServerInfoResult?
        val fileSiteUrl = serverInfoResult?.fileSiteUrl
        if (casePhotoList != null) {
            casePhotoList.photoList.forEach {
                imgAdapter.addData(
                    0,
                    CertificateImageBean(
                        it.id,
                        "${fileSiteUrl}/${it.attachmentPath}",
                        false
                    )
                )
            }
            findViewById<RecyclerView>(R.id.my_recyclerview).scrollToPosition(0)
        }
        // Drops the last row once the grid reaches 11 rows; with ten photos plus the placeholder
        // this removes the placeholder, so no more can be added.
        if (imgAdapter.itemCount >= 11) {
            imgAdapter.remove(imgAdapter.itemCount - 1)
        }
    }

    //弹窗选择图片
    private fun openPictureSelector() {
        // Camera mode takes a single new shot. Gallery mode allows several, limited so the grid
        // does not pass 11 rows.
        if (cameraSwitch){
            PictureSelector.create(this@UploadCertificateActivity)
                .openCamera(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngineProvider.createEngine())
                .selectionMode(PictureConfig.SINGLE) //单选或多选
                .compress(true) //是否压缩
                .isCamera(true)
                .cutOutQuality(80)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }else{
            // For example 3 photos plus the placeholder is 4 rows, so 7 more can be picked,
            // reaching 10 photos and 11 rows, which are then trimmed to 10.
            var maxSelectNum = 11 - imgAdapter.itemCount
            if (maxSelectNum < 0) {
                maxSelectNum = 0
            }
            PictureSelector.create(this@UploadCertificateActivity)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngineProvider.createEngine())
                .selectionMode(PictureConfig.MULTIPLE) //单选或多选
                .enableCrop(false) //是否裁剪
                .compress(true) //是否压缩
                .isCamera(true)
                .withAspectRatio(1, 1)
                .freeStyleCropEnabled(true) //裁剪框是否可拖拽
                .circleDimmedLayer(false) //是否圆形裁剪
                .showCropFrame(false) //是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false) //是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .cutOutQuality(80)
                .minimumCompressSize(100)
                .maxSelectNum(maxSelectNum) //最大图片选择数量
                .scaleEnabled(true) // 裁剪是否可放大缩小图片
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    if (selectList.size != 0) {
                        selectList.forEach {
                            // Prefers the compressed file, then the cropped one, then the original
                            // path.
                            val path: String = when {
                                it.isCompressed -> {
                                    it.compressPath
                                }
                                it.isCut -> {
                                    it.cutPath
                                }
                                else -> {
                                    it.path
                                }
                            }
                            // A single pick either fills the tapped placeholder or replaces the
                            // tapped photo. Several picks are each put at the top, whichever row
                            // was tapped.
                            if (selectList.size == 1) {
                                val imgBean = imgAdapter.data[imgAdapter.selectedPosition]
                                if (imgAdapter.selectedPosition == imgAdapter.itemCount - 1 && imgBean.isAdd) {
                                    logger?.error("222 path:$path")
                                    imgAdapter.addData(
                                        imgAdapter.itemCount - 1,
                                        CertificateImageBean(
                                            path,
                                            false
                                        )
                                    )
                                } else {
                                    logger?.error("333 path:$path")
                                    // The replaced row keeps its id, so on submit
                                    // showCertificateUpload sends it as lastId and the server
                                    // record is replaced rather than duplicated.
                                    imgAdapter.data[imgAdapter.selectedPosition].path = path
                                    if (imgAdapter.selectedPosition != -1) {
                                        imgAdapter.notifyItemChanged(imgAdapter.selectedPosition)
                                    }
                                }
                            } else {
                                logger?.error("111 path:$path")
                                imgAdapter.addData(
                                    0,
                                    CertificateImageBean(
                                        path,
                                        false
                                    )
                                )
                                findViewById<RecyclerView>(R.id.my_recyclerview).scrollToPosition(0)
                            }
                        }

                        // Same 11-row trim as in showPhotos, applied after all picked photos have
                        // been inserted.
                        if (imgAdapter.itemCount >= 11) {
                            imgAdapter.remove(imgAdapter.itemCount - 1)
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        onBackRequested()
    }

    override fun createPresenter(): CertificatePresenter? {
        return CertificatePresenter(this)
    }

    override fun showJson(jsonObject: JSONObject) {

        // Each call counts one finished request. The clean-up below runs only when the count
        // reaches zero after a submit that sent at least one file.
        pendingCount--
        if (pendingCount == 0 && hasPendingUpload) {
            dismissLoading()
            showToast("上传成功")
            hasPendingUpload = false
            // 删除本地保存的水印图片
            val localWatermarkPhotoSavePath = FileUtil.getStoragePath(this) + "/zdstob/upload/"

            val localWatermarkPhotoSave = File(localWatermarkPhotoSavePath)

            // Deletes the scaled, watermarked copies written by saveBitmap; the user's original
            // picks are left alone.
            if (localWatermarkPhotoSave.exists()) {
                val files = localWatermarkPhotoSave.listFiles()
                for (file in files) {
                    // 删除每一个文件并记录结果
                    if (file.delete()) {
                        logger.error("补传单证本地水印图片还剩：${localWatermarkPhotoSave.listFiles().size} 未删除")
                    }
                }
            }
        }
        // Refreshes the whole grid after every response, not only the last one.
        imgAdapter.notifyDataSetChanged()
    }

    private fun submitUpload() {
        // A size of one means only the placeholder is present, so there is nothing to send.
        if (imgAdapter.data.size > 1) {
            var count = 0
            var anyUploaded = false
            for (imageBean in imgAdapter.data) {
                // Server photos hold URLs and the placeholder holds an empty path, so neither
                // exists as a local file and only newly picked photos are sent.
                val file = File(imageBean.path)
                logger?.error("uploadFile.exists:${file.exists()},path:${file.absolutePath},index:$count")

                if (file.exists()) {
                    val compressPath = compressImage(file.absolutePath, file.name)

                    // The count goes up before the request is sent, so a quick response cannot
                    // reach zero while more files are still queued. A file that cannot be read
                    // as an image is not sent.
                    if (compressPath != null) {
                        pendingCount++
                        showLoading()
                        hasPendingUpload = true

                        presenter?.uploadImage(File(compressPath), imageBean)
                        anyUploaded = true
                    }
                } else {
                    // The no-change toast appears only when the last row is reached, that row is
                    // not a local file, and no earlier row was sent.
                    if (count == imgAdapter.data.size - 1 && !anyUploaded) {
                        showToast("相关证件无更改，无需提交")
                    }
                }
                count++
            }
        } else {
            showToast("请选择图片上传")
        }
    }

    /**
     * Returns the path of the saved, watermarked copy, or null when the image could not be decoded
     * or scaled, in which case submitUpload skips the file.
     */
    private fun compressImage(path: String, name: String): String? {
        var bitmap: Bitmap? = null

        try {
            //此处指定输出的宽和高，根据具体需求而定
            bitmap = BitmapFactory.decodeFile(path)
            // Brings the decoded image to 720 by 720 bounds before watermarking; any exception is
            // logged and leaves bitmap as it was when the exception happened.
            bitmap = BitmapWatermarkUtil.BitmapScaleUtil.scale(bitmap, 720, 720)
            logger?.error("bitmap:${bitmap}")
        } catch (e: Exception) {
            logger?.error("获取bitmap失败:" + e.message)
        }

        return if (bitmap != null) {
            saveBitmap(bitmap, name)

        } else {
            null
        }
    }

    /**
     * 保存图片
     */
    private fun saveBitmap(bitmap: Bitmap, name: String): String {
        // Uses the same folder that showJson empties after all uploads finish.
        val localWatermarkPhotoSavePath = FileUtil.getStoragePath(this) + "/zdstob/upload/"
        val localWatermarkPhotoSave = File(localWatermarkPhotoSavePath)
        if (!localWatermarkPhotoSave.exists()) {
            // 目录不存在则创建
            localWatermarkPhotoSave.mkdirs()
        }
        val watermarks: MutableList<String> = mutableListOf()

        // Watermark lines in order: the current time, then the registration number.
        watermarks.add(TimeUtils.getCurrentTime())
        watermarks.add(registNo)

        val watermarked = BitmapWatermarkUtil.BitmapScaleUtil.addWatermark(bitmap, watermarks)
        // The copy keeps the source file's name, so two picks with the same name are written to
        // the same file.
        val fileOutputStream = FileOutputStream(File(localWatermarkPhotoSavePath + name))
        watermarked.compress(Bitmap.CompressFormat.JPEG, 76, fileOutputStream)
        fileOutputStream.flush()
        fileOutputStream.close()
        // Only the watermarked bitmap is recycled here; the file has already been written and
        // closed.
        watermarked.recycle()

        return localWatermarkPhotoSavePath + name
    }

    /**
     * Second step of an upload: after the file itself is stored, this posts the record for the
     * case using the returned server path.
     */
    override fun showCertificateUpload(uploadResult: UploadImageResult, imageBean: CertificateImageBean) {
        val latitude = location?.latitude
        val longitude = location?.longitude

        val jsonObject = JSONObject()
        // lastId is sent only for rows that already had a server id, meaning the photo replaces
        // that record.
        if (imageBean.id != -1) {
            jsonObject["lastId"] = imageBean.id
        }
        jsonObject["categoryId"] = 21
        // Coordinates come from the last location callback and are null if none arrived before
        // submit.
        jsonObject["longitud"] = longitude
        jsonObject["latitude"] = latitude
        jsonObject["picpath"] = uploadResult.path
        presenter?.uploadCertificate(caseId, jsonObject, imageBean)
    }

    /**
     * Each sample image opens the same popup anchored at the tapped view; the OK button starts the
     * upload.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_sample_1 -> {
                popup.show(findViewById(R.id.iv_sample_1))
            }
            R.id.iv_sample_2 -> {
                popup.show(findViewById(R.id.iv_sample_2))
            }
            R.id.iv_sample_3 -> {
                popup.show(findViewById(R.id.iv_sample_3))
            }
            R.id.iv_sample_4 -> {
                popup.show(findViewById(R.id.iv_sample_4))
            }
            R.id.btn_ok -> {
                submitUpload()
            }
        }
    }

}
