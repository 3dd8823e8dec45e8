/*
 * Binds the image tiles of a document upload grid. The last item, when flagged isAdd, shows the
 * pick image with a camera button, and every other item loads its photo with a delete button.
 * cameraSwitch only chooses which camera icon is drawn.
 */
package cn.telvenia.zdstob.ui.adapter

import cn.telvenia.zdstob.R
import cn.telvenia.zdstob.ui.bean.CertificateImageBean
import cn.telvenia.zdstob.ui.widget.RGlideImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 上传资料图片Adapter
 * cameraSwitch 决定相机按钮使用的图标
 */
class UploadCertificateAdapter(layoutResId: Int,private var cameraSwitch: Boolean) : BaseQuickAdapter<CertificateImageBean, BaseViewHolder>(layoutResId)  {
    /**
     * Stays -1 until the screen sets it, and convert never reads it.
     */
    var selectedPosition = -1

    override fun convert(helper: BaseViewHolder, item: CertificateImageBean?) {
        val certificateImage = helper.getView<RGlideImageView>(R.id.cert_image)
        if (cameraSwitch){
            helper.setImageResource(R.id.img_camera, R.drawable.ic_camera_qh)
        }else{
            helper.setImageResource(R.id.img_camera, R.drawable.ic_camera)
        }
        // Only the last position can be the add tile, so an isAdd item anywhere else is drawn as a
        // photo. indexOf matches by equality and returns the first match.
        if (data.indexOf(item) == itemCount-1){
            if (item!!.isAdd){
                helper.setVisible(R.id.img_camera, true)
                helper.setVisible(R.id.img_delete, false)
                certificateImage.showImageResource(R.drawable.icon_image_select)
            }else{
                helper.setVisible(R.id.img_camera, false)
                helper.setVisible(R.id.img_delete, true)
                certificateImage.loadImage(item.path, -1, 8)
            }
        }else{
            helper.setVisible(R.id.img_camera, false)
            helper.setVisible(R.id.img_delete, true)
            certificateImage.loadImage(item?.path, -1, 8)
        }
        helper.addOnClickListener(R.id.img_delete)
    }
}
