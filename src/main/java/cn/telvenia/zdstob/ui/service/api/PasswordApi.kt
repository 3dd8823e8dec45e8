/*
 * Retrofit interface that changes the current user's password from a JSONObject body and returns a
 * GeneralResult.
 */
package cn.telvenia.zdstob.ui.service.api

import cn.telvenia.zdstob.ui.bean.GeneralResult
import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface PasswordApi {
    @POST("/api/v2/users/current/password")
    fun changePassword(@Body body: JSONObject): Observable<GeneralResult>
}
