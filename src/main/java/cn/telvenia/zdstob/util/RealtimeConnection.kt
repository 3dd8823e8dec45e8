/*
 * Holds one realtime link for the whole process, either a SignalR hub connection or a Socket.IO
 * socket, chosen once from a stored preference when the single instance is built. getInstance
 * creates the instance. Its init reads the preference and wires each server event to a listener
 * object that forwards the payload to RxBus as a StringPair keyed by a CallInStructEnum name. The
 * Socket.IO path connects inside init, while the SignalR path only builds the hub and registers
 * handlers, so it needs start to connect. send, isConnected and disconnect all branch on the same
 * useSignalR flag, so the mode cannot change until clearInstance drops the instance and
 * getInstance rebuilds it.
 */
package cn.telvenia.zdstob.util

import cn.telvenia.zdstob.config.ApiUrls
import cn.telvenia.zdstob.event.RxBus
import cn.telvenia.zdstob.event.message.StringPair
import cn.telvenia.zdstob.log.LoggerProvider
import cn.telvenia.zdstob.ui.service.CallInStructEnum
import com.microsoft.signalr.Action1
import com.microsoft.signalr.HubConnection
import com.microsoft.signalr.HubConnectionBuilder
import com.microsoft.signalr.HubConnectionState
import io.reactivex.Single
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URISyntaxException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * 信令连接管理器
 *
 * 根据登录服务器标识选择：
 * - SignalR (Microsoft.AspNetCore.SignalR)
 * - Socket.IO (socket.io-client)
 */
class RealtimeConnection private constructor() {

    companion object {
        /**
         * Volatile makes the assignment in getInstance visible to other threads, so the unlocked
         * first null check does not see a half-built object.
         */
        @Volatile
        private var instance: RealtimeConnection? = null

        /**
         * Uses double-checked locking. The outer check skips the lock once the instance exists,
         * and the inner check under the class lock stops two threads that both saw null from each
         * building a connection.
         */
        fun getInstance(): RealtimeConnection {
            // Logs the current reference on every call, including null before the first build.
            LoggerProvider.getLogger().debug("instance:${instance}")
            if (instance == null) {
                synchronized(RealtimeConnection::class.java) {
                    if (instance == null) {
                        // Constructing the instance runs init, which builds the hub or starts the
                        // Socket.IO connect, so that setup happens while the class lock is held.
                        instance = RealtimeConnection()
                    }
                }
            }
            return instance!!
        }
    }

    // 是否使用 SignalR
    private var useSignalR: Boolean = false
    
    // SignalR Hub Connection
    private var hubConnection: HubConnection? = null
    
    // Socket.IO Socket
    private var socket: Socket? = null

    init {
        // Runs once per instance, so the mode read from the preference is fixed for this object's
        // whole life.
        initConnection()
    }

    /**
     * 根据登录服务器标识初始化连接
     */
    private fun initConnection() {
        // 读取登录服务器标识
        useSignalR = PreferenceStore.getBoolean("login_server_is_yhl")

        // A true value under login_server_is_yhl selects SignalR and false selects Socket.IO; the
        // other branch's field stays null.
        if (useSignalR) {
            initSignalR()
        } else {
            initSocketIO()
        }
    }

    /**
     * 初始化 SignalR 连接
     */
    private fun initSignalR() {
        // The same stored token goes into both the hub URL query and the access token provider
        // below.
        val token = PreferenceStore.getToken()
        // Only whether a token exists is logged: an empty string when it is null or empty, and
        // three asterisks otherwise.
        LoggerProvider.getLogger().error("initSignalR token:${if (token.isNullOrEmpty()) "" else "***"}")
        try {
            // 构建 SignalR 连接
            val url = "${ApiUrls.appBaseUrlBackup}/RemoteFunctionHub?access_token=$token"
            // With token abc, the URL becomes appBaseUrlBackup followed by
            // /RemoteFunctionHub?access_token=abc. Single.just fixes the provider to this one
            // value, so a token changed later is not used until the instance is rebuilt.
            hubConnection = HubConnectionBuilder.create(url)
                .withAccessTokenProvider(Single.just(token))
                .build()

            // Handlers are registered before start can run, so messages that arrive right after
            // the connection opens already have a receiver.
            hubConnection?.let { connection ->
                // 注册能力清单中的事件回调
                connection.on("WaittingNum", WaittingNumCallback, String::class.java)
                connection.on("Disconnect", DisconnectCallback, String::class.java)
                connection.on("TakePhoto", TakePhotoCallback, String::class.java)
                // The hub method TipMessage is routed to NewMessageCallback, which only logs,
                // whereas the Socket.IO TipMessage listener posts to RxBus.
                connection.on("TipMessage", NewMessageCallback, String::class.java)
                connection.on("CategoryId", CategoryIdCallback, String::class.java)
                connection.on("Ping", PingCallback, String::class.java)
                connection.on("InspectorId", InspectorIdCallback, String::class.java)
                connection.on("SeatDisconnected", SeatDisconnectedCallback, String::class.java)
                connection.on("GuidePic", GuidePicCallback, String::class.java)
                connection.on("EvidenceSuggestion", EvidenceSuggestionCallback, String::class.java)
                // A freshly built hub reports DISCONNECTED here because start has not been called
                // yet.
                LoggerProvider.getLogger().error("C SignalR connectionState:${connection.connectionState}")
                if (connection.connectionState == HubConnectionState.CONNECTED) {
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 初始化 Socket.IO 连接
     */
    private fun initSocketIO() {
        // In this mode the token travels only as the handshake query string set below.
        val token = PreferenceStore.getToken()
        LoggerProvider.getLogger().error("initSocketIO token:${if (token.isNullOrEmpty()) "" else "***"}")
        try {
            //make okHttpClient
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .build()
            // These setters change the library-wide defaults, so Socket.IO clients created later
            // in the process get this client too. The per-options fields below bind this socket to
            // the same client directly.
            IO.setDefaultOkHttpCallFactory(okHttpClient)
            IO.setDefaultOkHttpWebSocketFactory(okHttpClient);

            val options = IO.Options()
            // forceNew makes IO build a new Manager instead of reusing a cached one for the same
            // URL, so a rebuilt instance does not share the old connection.
            options.forceNew = true
            // With token abc the handshake query is token=abc.
            options.query = "token=$token"
            options.callFactory = okHttpClient;
            options.webSocketFactory = okHttpClient;

            val url = ApiUrls.socketIoUrl
            // IO.socket only creates the socket. Nothing goes over the network until connect at
            // the end of this block, after every listener is attached.
            socket = IO.socket(url, options)
            LoggerProvider.getLogger()?.debug("socketio url：$url")
            socket?.let {
                // 注册能力清单中的事件
                // socket连接成功
                it.on("connect", ConnectListener)//连接成功返回
                // Of the built-in lifecycle events, only connect, reconnect and reconnect_error
                // reach RxBus; the rest are only logged.
                it.on("connecting", SocketConnectingListener)
                it.on("disconnect", DisconnectSuccessListener)
                it.on("error", ErrorListener)
                it.on("connect_error", ConnectErrorListener)//连接失败时返回
                it.on("connect_timeout", ConnectTimeoutListener)
                it.on("reconnect_error", ReconnectErrorListener)
                it.on("reconnect", ReconnectListener)
                it.on("reconnect_failed", ReconnectFailedListener)
                it.on("reconnect_attempt", ReconnectAttemptListener)
                it.on("reconnecting", ReconnectingListener)
                // transport is emitted by the Manager returned by io(), not by the socket, so its
                // listener is attached there.
                it.io().on("transport", TransportListener)


                // comm_reconnect and comm_reconnect_error post the same CommReconnect and
                // CommReconnectError keys as the built-in reconnect events, so subscribers cannot
                // tell the two sources apart.
                it.on("comm_connect_error", CommConnectErrorListener)
                it.on("comm_reconnect", CommReconnectListener)
                it.on("comm_reconnect_failed", CommReconnectFailedListener)
                it.on("comm_reconnect_attempt", CommReconnectAttemptListener)
                it.on("comm_reconnecting", CommReconnectingListener)
                it.on("comm_reconnect_error", CommReconnectErrorListener)

                //客户端通讯自定义事件
                it.on("InspectorId", InspectorIdEmitListener)
                // These names match the SignalR registrations and feed the same enum keys, so
                // subscribers receive one stream whichever transport is active.
                it.on("WaittingNum", WaittingNumEmitListener)
                it.on("Disconnect", DisconnectEmitListener)
                it.on("TakePhoto", TakePhotoEmitListener)
                it.on("TipMessage", TipMessageEmitListener)
                it.on("CategoryId", CategoryIdEmitListener)
                it.on("GuidePic", GuidePicEmitListener)
                it.on("EvidenceSuggestion", EvidenceSuggestionEmitListener)
                it.on("Ping", PingEmitListener)

                // JoinChannel and PublishStream have no SignalR registration, so they only arrive
                // in Socket.IO mode.
                it.on("JoinChannel", JoinChannelEmitListener)
                it.on("PublishStream", PublishStreamEmitListener)
                it.on("SeatDisconnected", SeatDisconnectedEmitListener)

                //服务器发送
                it.on("AssignmentResult", AssignmentResultEmitListener)
                // AssignmentResult, Chat, Kickout, CallBack, CallBackCancel and the two light
                // events are listened for only over Socket.IO.
                it.on("Chat", ChatEmitListener)
                it.on("Kickout", KickoutEmitListener)//踢出通话
                it.on("CallBack", CallBackEmitListener)
                it.on("CallBackCancel", CallBackCancelEmitListener)
                it.on("TurnOnLights", TurnOnLightsEmitListener)//开启补光灯
                it.on("TurnOffLights", TurnOffLightsEmitListener)//关闭补光灯
                // open the socket connection
                it.connect()
            }
        } catch (e: URISyntaxException) {
        }
    }



    /**
     * Each branch acts only when its connection reports connected, so a call made before
     * connecting, or a second call, passes the checks and does nothing.
     */
    fun disconnect() {
        if (useSignalR) {
            if (hubConnection?.connectionState == HubConnectionState.CONNECTED) {
                // stop returns a Completable that is not awaited here, so the hub may still be
                // closing when this method returns.
                hubConnection?.stop()
            }
        } else {
            // In Socket.IO mode, socket must already have been built by initSocketIO.
            if (socket!!.connected()) {
                socket?.disconnect()
            }
            hubConnection = null
        }
    }

    /**
     * Reports the state of the transport chosen at init. In SignalR mode it stays false until
     * start has completed.
     */
    fun isConnected(): Boolean {
        return if (useSignalR) {
            hubConnection?.connectionState == HubConnectionState.CONNECTED
        } else {
            socket!!.connected()
        }
    }

    /**
     * Only drops the shared reference. This object's connection and listeners stay as they are,
     * and the next getInstance builds a new object that reads the preference and token again.
     */
    fun clearInstance() {
        instance = null
    }

    /**
     * 发送消息（统一接口）
     */
    fun send(method: String, vararg args: Any) {
        // Messages sent while not connected are dropped, with no error and no queue; for example,
        // send("Chat", "hi") before the socket connects has no effect.
        if (useSignalR) {
            if (hubConnection?.connectionState == HubConnectionState.CONNECTED) {
                // SignalR send does not wait for a server reply and invokes the server hub method
                // named by method. Socket.IO emit sends an event of that name with args as its
                // arguments.
                hubConnection?.send(method, *args)
            }
        } else {
            if (socket!!.connected()) {
                socket?.emit(method, *args)
            }
        }
    }

    /**
     * 启动 SignalR 连接
     */
    fun start() {
        // blockingAwait holds the calling thread until the handshake finishes and throws if it
        // fails. In Socket.IO mode hubConnection is null, so this does nothing.
        hubConnection?.start()?.blockingAwait()
    }

    // SignalR 回调处理
    object WaittingNumCallback : Action1<String> {
        override fun invoke(id: String) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.WaittingNum.name, id))
        }

    }

    /**
     * Forwards the hub's payload, whereas DisconnectEmitListener posts an empty value for the same
     * key.
     */
    object DisconnectCallback : Action1<String> {
        override fun invoke(id: String) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.Disconnect.name, id))
        }
    }

    object TakePhotoCallback : Action1<String> {
        override fun invoke(v: String) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.TakePhoto.name, v))
        }
    }

    /**
     * Logs only; no RxBus event is posted for this hub method.
     */
    object NewMessageCallback : Action1<String> {
        override fun invoke(message: String) {
            LoggerProvider.getLogger().error("New Message: $message")
        }

    }

    object CategoryIdCallback : Action1<String> {
        override fun invoke(id: String) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.CategoryId.name, id))
        }
    }

    object PingCallback : Action1<String> {
        override fun invoke(id: String) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.Ping.name, id))
        }
    }

    object InspectorIdCallback : Action1<String> {
        override fun invoke(id: String) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.InspectorId.name, id))
        }
    }

    /**
     * The SignalR version forwards the payload, while SeatDisconnectedEmitListener posts an empty
     * string for the same key.
     */
    object SeatDisconnectedCallback : Action1<String> {
        override fun invoke(id: String) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.SeatDisconnected.name, id))
        }
    }

    object GuidePicCallback : Action1<String> {
        override fun invoke(v: String) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.GuidePic.name, v))
        }
    }

    object EvidenceSuggestionCallback : Action1<String> {
        override fun invoke(v: String) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.EvidenceSuggestion.name, v))
        }
    }

    // ========== Socket.IO 监听器 ==========

    object ConnectListener : Emitter.Listener {
        /**
         * Posts Connect with an empty value once the socket connects, so subscribers get no server
         * data with it.
         */
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("socket connect success:" + args.toString())
            RxBus.getInstance().post(StringPair(CallInStructEnum.Connect.name, ""))
        }

    }

    /**
     * The first argument is the error object the library reports, and only its toString reaches
     * the log.
     */
    object ConnectErrorListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("connect_error:" + args[0].toString())
        }
    }

    object ConnectTimeoutListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("connect_timeout:" + args[0].toString())
        }
    }

    /**
     * If args[0] is 3, the bus receives the pair CommReconnect and "3", under the same key
     * CommReconnectListener uses.
     */
    object ReconnectListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("reconnect:" + args[0].toString())

            RxBus.getInstance().post(StringPair(CallInStructEnum.CommReconnect.name, args[0].toString()))
        }
    }

    /**
     * joinToString turns an empty argument array into an empty string, so the log line ends right
     * after reconnect_failed:.
     */
    object ReconnectFailedListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            // Sent with no arguments once the reconnection attempts are used up.
            LoggerProvider.getLogger().error("reconnect_failed:" + args.joinToString())
        }
    }


    object ReconnectAttemptListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("reconnect_attempt:" + args[0].toString())
        }
    }

    object ReconnectingListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("reconnecting:" + args[0].toString())
        }
    }

    /**
     * Posts CommReconnectError with the error's string form, the same key
     * CommReconnectErrorListener posts.
     */
    object ReconnectErrorListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("reconnect_error:" + args[0].toString())
            RxBus.getInstance().post(StringPair(CallInStructEnum.CommReconnectError.name, args[0].toString()))

        }
    }

    object ErrorListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("error:" + args[0].toString())
        }
    }

    object SocketConnectingListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("socket connect ing")
        }
    }
    /**
     * Handles the built-in disconnect event and only logs its first argument. The application's
     * own Disconnect event goes to DisconnectEmitListener.
     */
    object DisconnectSuccessListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("socket call disconnect success:" + args[0].toString())
        }
    }
    object TransportListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("transport:" + args[0].toString())
        }
    }

    object CommConnectErrorListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("comm_connect_error:" + args[0].toString())
        }
    }
    object CommReconnectListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("comm_reconnect:" + args[0].toString())

            RxBus.getInstance().post(StringPair(CallInStructEnum.CommReconnect.name, args[0].toString()))
        }
    }
    /**
     * Logs only; unlike comm_reconnect, this event posts nothing to RxBus.
     */
    object CommReconnectFailedListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("comm_reconnect_failed:" + args[0].toString())

        }
    }
    object CommReconnectAttemptListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("comm_reconnect_attempt:" + args[0].toString())
        }
    }
    object CommReconnectingListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("comm_reconnecting:" + args[0].toString())
        }
    }
    object CommReconnectErrorListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("comm_reconnect_error:" + args[0].toString())
            RxBus.getInstance().post(
                StringPair(
                    CallInStructEnum.CommReconnectError.name, args[0].toString()
                )
            )
        }
    }

    // Socket.IO 事件监听器
    object InspectorIdEmitListener : Emitter.Listener {
        /**
         * Each listener in this group passes on the first argument's toString, so whatever object
         * the library delivered, such as a JSONObject, reaches subscribers as text.
         */
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.InspectorId.name, args[0].toString()))
        }
    }

    object WaittingNumEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.WaittingNum.name, args[0].toString()))
        }
    }

    /**
     * The payload is ignored and an empty value is posted under Disconnect.
     */
    object DisconnectEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("Disconnect")
            RxBus.getInstance().post(StringPair(CallInStructEnum.Disconnect.name, ""))
        }
    }
    object TakePhotoEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.TakePhoto.name, args[0].toString()))
        }
    }
    object TipMessageEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.TipMessage.name, args[0].toString()))
        }
    }
    object CategoryIdEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.CategoryId.name, args[0].toString()))
        }
    }
    object GuidePicEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.GuidePic.name, args[0].toString()))
        }
    }
    object EvidenceSuggestionEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.EvidenceSuggestion.name, args[0].toString()))
        }
    }
    object PingEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.Ping.name, args[0].toString()))
        }
    }


    object JoinChannelEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.JoinChannel.name, args[0].toString()))
        }
    }
    object PublishStreamEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.PublishStream.name, args[0].toString()))
        }
    }
    /**
     * Posts an empty value under SeatDisconnected, whatever the payload was.
     */
    object SeatDisconnectedEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.SeatDisconnected.name, ""))
        }
    }

    object AssignmentResultEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.AssignmentResult.name, args[0].toString()))
        }
    }
    object ChatEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.Chat.name, args[0].toString()))
        }
    }
    /**
     * The only listener that checks the first argument for null; in that case it posts an empty
     * value instead of converting the argument to text.
     */
    object KickoutEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            LoggerProvider.getLogger().error("Kickout:" + args)
            if (args[0] == null) {
                RxBus.getInstance().post(StringPair(CallInStructEnum.Kickout.name, ""))
            } else {
                RxBus.getInstance().post(StringPair(CallInStructEnum.Kickout.name, args[0].toString()))
            }

        }
    }
    object CallBackEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.CallBack.name, args[0].toString()))
        }
    }
    /**
     * CallBackCancel carries no value onto the bus, so subscribers act on the key alone.
     */
    object CallBackCancelEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.CallBackCancel.name, ""))
        }
    }
    object TurnOnLightsEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.TurnOnLights.name, ""))
        }
    }
    /**
     * Paired with TurnOnLightsEmitListener; both post empty values, so subscribers tell them apart
     * only by key.
     */
    object TurnOffLightsEmitListener : Emitter.Listener {
        override fun call(vararg args: Any) {
            RxBus.getInstance().post(StringPair(CallInStructEnum.TurnOffLights.name, ""))
        }
    }
}
