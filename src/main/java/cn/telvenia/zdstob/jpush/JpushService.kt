package cn.telvenia.zdstob.jpush

import cn.jpush.android.service.JCommonService

// 极光服务
class JpushService : JCommonService() {

}
