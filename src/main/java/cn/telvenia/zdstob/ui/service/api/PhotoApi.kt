/*
 * Retrofit interface for case photos: it lists them by case id, deletes one by numeric id, uploads
 * a JSON file description for a case, and uploads an image as a multipart part.
 */
package cn.telvenia.zdstob.ui.service.api

import cn.telvenia.zdstob.ui.bean.CasePhotoListBean
import cn.telvenia.zdstob.ui.common.bean.UploadImageResult
import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface PhotoApi {
    @GET("/api/v2/replenish/photoList")
    fun getPhotoList(@Query("caseId") caseId: String): Observable<CasePhotoListBean>

    @DELETE("/api/v2/photo/{id}")
    fun deletePhoto(@Path("id") id: Int): Observable<Any>

    @POST("/api/file/upload/{caseId}")
    fun uploadCaseFile(@Path("caseId") caseId: String, @Body content: JSONObject): Observable<JSONObject>

    @Multipart
    @POST
    fun uploadImage(@Url url: String, @Part file: MultipartBody.Part): Observable<UploadImageResult>
}
