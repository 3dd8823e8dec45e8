/*
 * Declares the Retrofit service for case work: uploading images and files, loading session and
 * call-in data, posting app info and logs, hanging up or refusing a call, and starting or stopping
 * a recording. Retrofit generates the implementation, and every call returns an RxJava Observable
 * that sends the request when it is subscribed. Paths beginning with a slash resolve against the
 * host of the Retrofit base URL, while uploadImage takes a full address through @Url.
 */
package cn.telvenia.zdstob.api

import cn.telvenia.zdstob.ui.bean.SelfRecordingResult
import cn.telvenia.zdstob.ui.bean.SessionInResult
import cn.telvenia.zdstob.ui.common.bean.AppInfoCmdBody
import cn.telvenia.zdstob.ui.common.bean.UploadImageResult
import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface CaseApi {

    /**
     * 与图片服务器通信，地址由参数给出
     */
    @POST
    @Multipart
    fun uploadImage(@Url url: String, @Part file: MultipartBody.Part): Observable<UploadImageResult?>

    /**
     * 接入剪片
     */
    @GET("/api/session-in/{caseId}")
    fun getSessionIn(@Path("caseId") caseId: String): Observable<SessionInResult?>

    /**
     * 呼入剪片
     */
    @GET("/api/call/in/{caseId}")
    fun getCallIn(@Path("caseId") caseId: String): Observable<SessionInResult?>

    /**
     * The command body is serialized by whichever converter the Retrofit instance was built with.
     */
    @POST("/api/app-info")
    fun postAppInfo(@Body cmd: AppInfoCmdBody): Observable<JSONObject?>

    /**
     * caseId fills the {caseId} path segment. selfRecordingMode is sent as a true or false query
     * value.
     */
    @GET("/api/call/hang-up/{caseId}")
    fun hangUpCall(
        @Path("caseId") caseId: String,
        @Query("selfRecordingMode") selfRecordingMode: Boolean
    ): Observable<Any?>

    /**
     * address is sent as a URL-encoded query value next to the caseId path segment.
     */
    @GET("/api/recording/start/{caseId}")
    fun startRecording(
        @Path("caseId") caseId: String,
        @Query("address") address: String
    ): Observable<SelfRecordingResult?>

    @GET("/api/recording/stop/{caseId}/{videoRecordId}")
    fun stopRecording(
        @Path("caseId") caseId: String,
        @Path("videoRecordId") videoRecordId: String?
    ): Observable<Any?>

    /**
     * caseId fills the path segment, and the JSON object is sent as the whole request body.
     */
    @POST("/api/file/upload/{caseId}")
    fun uploadFile(@Path("caseId") caseId: String, @Body jsonObject: JSONObject): Observable<JSONObject?>

    @GET("/api/call/back/refuse/{caseId}")
    fun refuseCall(@Path("caseId") caseId: String): Observable<Any?>

    @POST("/api/upload/log")
    fun postUploadLog(@Body logInfo: JSONObject): Observable<Any?>

}
