/*
 * Retrofit interface for the main screen's backend calls: replenish lists and history, task check,
 * server info, app config, regions, current user, logout and the three case searches. Each method
 * maps to one HTTP request and returns an RxJava Observable. Retrofit places path parameters into
 * the URL and sends page as a query parameter.
 */
package cn.telvenia.zdstob.ui.service.api

import cn.telvenia.zdstob.ui.bean.AppConfigBean
import cn.telvenia.zdstob.ui.bean.CaseHistoryListBean
import cn.telvenia.zdstob.ui.bean.CaseNeedUploadListBean
import cn.telvenia.zdstob.ui.bean.CaseSearchResult
import cn.telvenia.zdstob.ui.bean.CaseTaskCheckBean
import cn.telvenia.zdstob.ui.bean.RegionResult
import cn.telvenia.zdstob.ui.bean.StaffBean
import cn.telvenia.zdstob.ui.common.bean.ServerInfoResult
import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MainApi {
    /**
     * Returns the whole replenish list in one response, with no page parameter, unlike
     * getReplenishHistory.
     */
    @GET("/api/v2/replenish/getRep")
    fun getReplenishList(): Observable<List<CaseNeedUploadListBean>>

    /**
     * The caller supplies the JSON body; the response is parsed into CaseTaskCheckBean.
     */
    @POST("/api/v1/task/check")
    fun checkTask(@Body param: JSONObject): Observable<CaseTaskCheckBean>

    //回拨验证
    @GET("/api/call/back/answer/validity-check/{caseId}")
    fun checkCallBackValidity(@Path("caseId") caseId: String): Observable<JSONObject>

    @GET("/api/server-info")
    fun getServerInfo(): Observable<ServerInfoResult>

    @GET("/api/v2/replenish/histroy")
    fun getReplenishHistory(@Query("page") page: Int): Observable<CaseHistoryListBean>


    //注销
    @GET("/api/logout")
    fun logout(@Header("Authorization") authorization: String): Observable<Any>


    //根据出险单号 查询案件
    @GET("/api/cases/registno/{registno}")
    fun searchCasesByRegNo(@Path("registno") registno: String): Observable<List<CaseSearchResult>>

    //根据车牌号 查询案件
    @GET("/api/cases/carnumber/{carnumber}")
    fun searchCasesByCarNumber(@Path("carnumber") carnumber: String): Observable<List<CaseSearchResult>>

    //根据地区和后六位 查询案件
    @GET("/api/case/{area}/{lastSixNum}")
    fun searchCases(@Path("area") area: String, @Path("lastSixNum") lastSixNum: String): Observable<List<CaseSearchResult>>

    /**
     * Returns a list of AppConfigBean entries rather than a single object.
     */
    @GET("/api/config/app")
    fun getAppConfig(): Observable<List<AppConfigBean>>

    @GET("/api/regions")
    fun getRegions(): Observable<List<RegionResult>>

    //获取当前用户
    @GET("/api/users/current")
    fun getCurrentUser(): Observable<StaffBean>
}
