/*
 * Retrofit interface that fetches one page of the TuanCai case list for a category as an RxJava
 * Observable.
 */
package cn.telvenia.zdstob.ui.service.api

import cn.telvenia.zdstob.ui.bean.TuanCaiListBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface CaseListApi {

    /**
     * 获取团财案件
     */
    @GET("/api/v2/case/app")
    fun getTuanCaiList(@Query("page") page: Int, @Query("categoryId") categoryId: Int): Observable<TuanCaiListBean>

}
