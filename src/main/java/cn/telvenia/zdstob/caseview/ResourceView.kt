/*
 * Callbacks for load completion and password change, along with access to Resources.
 */
package cn.telvenia.zdstob.caseview

import android.content.res.Resources

import cn.telvenia.zdstob.base.BaseView

interface ResourceView : BaseView {
    fun onLoadComplete()
    fun onPasswordChanged()
    fun getResources(): Resources
}
