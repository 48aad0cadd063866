/*
 * Retrofit endpoints for sign-in, play and score rankings, the sign-in status and adding score by
 * type.
 */
package info.zalbebex.pro.http.api.service

import info.zalbebex.pro.mvp.model.entity.BaseResp
import info.zalbebex.pro.mvp.model.entity.IsSign
import info.zalbebex.pro.mvp.model.entity.ScoreRankingResult
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ScoreRankingService {
    
    /**
     * The leading slash makes Retrofit resolve each path against the host root, dropping any path
     * segment in the base URL.
     */
    @GET("/signRanking")
    fun getSignRanking(): Observable<ScoreRankingResult>
    
    @GET("/sign")
    suspend fun getSignStatus(): IsSign
    
    @GET("/playRanking")
    fun getPlayRanking(): Observable<ScoreRankingResult>
    
    @GET("/scoreRanking")
    fun getScoreRanking(): Observable<ScoreRankingResult>
    
    @GET("/wx/addScore")
    fun addScore(@Query("type") type: String?): Observable<BaseResp<Any>>
}
