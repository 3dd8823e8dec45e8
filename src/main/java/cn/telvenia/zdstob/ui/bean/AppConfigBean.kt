/*
 * Holds one app configuration entry; fastjson maps created_on to createdOn and the other fields by
 * name.
 */
package cn.telvenia.zdstob.ui.bean

import com.alibaba.fastjson.annotation.JSONField

data class AppConfigBean(
    @JSONField(name = "created_on")
    var createdOn: String = "",
    @JSONField(name = "domain")
    var domain: String = "",
    @JSONField(name = "key")
    var key: String = "",
    @JSONField(name = "value")
    var value: String = ""
)
