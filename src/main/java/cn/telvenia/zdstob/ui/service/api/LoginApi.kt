/*
 * Retrofit interface for sign-in: a plain login, plus the v2 buser calls that request a
 * verification code and log in with credentials or with a scrip. Every request takes a fastjson
 * JSONObject body whose fields the caller builds.
 */
package cn.telvenia.zdstob.ui.service.api

import cn.telvenia.zdstob.ui.bean.LoginCredentialResult
import cn.telvenia.zdstob.ui.bean.LoginResult
import cn.telvenia.zdstob.ui.bean.LoginScripResult
import cn.telvenia.zdstob.ui.bean.VerificationCodeResult
import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginApi {

    //登录
    @POST("/api/login")
    fun login(@Body param: JSONObject): Observable<LoginResult>


    @POST("/api/v2/buser/verification-codes")
    fun requestVerificationCode(@Body param: JSONObject) : Observable<VerificationCodeResult>;

    @POST("/api/v2/buser/login-credentials")
    fun loginWithCredentials(@Body param: JSONObject) : Observable<LoginCredentialResult>;

    @POST("/api/v2/buser/login-scrips")
    fun loginWithScrip(@Body param: JSONObject) : Observable<LoginScripResult>;
}
