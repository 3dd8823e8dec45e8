package cn.telvenia.zdstob.ui.service

/**
 * instruct is only a constructor parameter, not a property, so the wire string cannot be read back
 * from a constant. Code matching by name gets the constant name, which differs from the string for
 * Connect ("connect"), CommReconnectError ("comm_reconnect_error") and CommReconnect
 * ("comm_reconnect").
 */
enum class CallInStructEnum(instruct: String) {

    /**
     * 开始远程连接，在答案到来后通过p2pServer连接到Ｃ端
     *
     * instruct=connect,
     *
     * InspectorId:5,
     *
     * TimeOut(Optional):54  //远程超时说明
     */
    Connect("connect"),

    /**
     * B.InspectorId
     */
    InspectorId("InspectorId"),

    /**
     * B.WaittingNum
     */
    WaittingNum("WaittingNum"),

    /**
     * IM分配到的远程座席定时断开 超时60分钟断开，Message描述断开原因
     */
    Disconnect("Disconnect"),

    /**
     * （远程后台，APP端)远程要求拍照取证，并添加描述和取证意见
     *
     * instruct=TakePhoto
     *
     * TakeCategoryType:5
     *
     * TakeMessage(Optional):查勘员手机号
     *
     * GuidePic(Optional):{"type":"image","data":[pic1_path,pic2_path]})
     *
     * EvicenceSuggestion(Optional):远程后台拍摄取证意见,在结束远程时使用
     * **/

    TakePhoto("TakePhoto"),

    /// <summary>
    /// 远程座席消息
    /// </summary>
    TipMessage("TipMessage"),

    /**
     * B.CategoryId
     */
    CategoryId("CategoryId"),

    /**
     * B.GuidePic
     */
    GuidePic("GuidePic"),

    /**
     * 在TakePhoto后远程端返回取证意见建议
     *
     * EvidenceSuggestion(Optional):远程后台拍摄取证意见
     */
    EvidenceSuggestion("EvidenceSuggestion"),

    // <summary>
    // Ping消息 远程后台发送检验连接的Ping消息
    // </summary>
    Ping("Ping"),

    /**
     * 远程座席主动加入视频流
     */
    JoinChannel("JoinChannel"),

    /**
     * 远程座席主动发布视频流
     */
    PublishStream("PublishStream"),

    //<summary>
    //    远程座席已断开
    //    </summary>
    SeatDisconnected("SeatDisconnected"),

    /**
     * 分配到客户结果
     */
    AssignmentResult("AssignmentResult"),

    /**
     * 远程调度端发送给APP端的消息
     */
    Chat("Chat"),

    /**
     * 被踢出
     */
    Kickout("Kickout"),

    /**
     * 开始回拨，在答案到来后通过p2pServer连接到Ｃ端
     *
     * instruct=CallBack,
     *
     * InspectorId:5,
     *
     * TimeOut(Optional):54  //回拨超时说明
     */
    CallBack("CallBack"),

    /**
     * 取消回拨
     *
     * instruct=CallBackCancel,
     *
     * InspectorId:5,
     *
     * TimeOut(Optional):54  //回拨超时说明
     */
    CallBackCancel("CallBackCancel"),

    //网络重连错误，当前网络未连接
    CommReconnectError("comm_reconnect_error"),

    //网络重连成功
    CommReconnect("comm_reconnect"),

    //开灯
    TurnOnLights("TurnOnLights"),

    //关灯
    TurnOffLights("TurnOffLights")

}
