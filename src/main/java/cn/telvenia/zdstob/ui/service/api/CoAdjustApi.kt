/*
 * Retrofit interface for coadjust notices: it lists them, reads one notice's status by id, and
 * posts a reply body built as a fastjson JSONObject. It also fetches the current user, checks
 * call-back validity for a case id and logs out, with the Authorization header value supplied by
 * the caller. Each call returns an RxJava Observable.
 */
package cn.telvenia.zdstob.ui.service.api

import cn.telvenia.zdstob.ui.bean.CoadJustCaseBean
import cn.telvenia.zdstob.ui.bean.CoadJustCaseStatusBean
import cn.telvenia.zdstob.ui.bean.StaffBean
import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface CoAdjustApi {
    //协助定损列表
    @GET("/api/coadjust/notice")
    fun getCoAdjustCases(): Observable<List<CoadJustCaseBean>>

    //获取协助定损案件状态
    @GET("/api/coadjust/notice/{id}")
    fun getCoAdjustNotice(@Path("id") id: Int): Observable<CoadJustCaseStatusBean>

    //响应协助定损通知
    @POST("/api/coadjust/notice/reply")
    fun replyCoAdjustNotice(@Body param: JSONObject): Observable<Any>

    //获取当前用户
    @GET("/api/users/current")
    fun getCurrentUser(): Observable<StaffBean>


    //回拨验证
    @GET("/api/call/back/answer/validity-check/{caseId}")
    fun checkCallBackValidity(@Path("caseId") caseId: String): Observable<JSONObject>

    //注销
    @GET("/api/logout")
    fun logout(@Header("Authorization") authorization: String): Observable<Any>
}
