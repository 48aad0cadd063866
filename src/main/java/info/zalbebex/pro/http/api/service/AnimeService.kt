/*
 * Declares Retrofit endpoints for recommendation and ranking lists, offered as RxJava streams or
 * as a coroutine call.
 */
package info.zalbebex.pro.http.api.service

import info.zalbebex.pro.mvp.model.entity.Anime
import info.zalbebex.pro.mvp.model.entity.Ranking
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface AnimeService {
    
    @GET("recommend")
    fun fetchRecommendations(): Observable<MutableList<Anime>>
    
    @GET("ranking")
    fun fetchRanking(@Query("type") type: String?): Observable<MutableList<Ranking>>
    
    /**
     * Same ranking path as above, but it suspends and returns a read-only list.
     */
    @GET("ranking")
    suspend fun fetchRankingSuspend(@Query("type") type: String?): List<Ranking>
}
