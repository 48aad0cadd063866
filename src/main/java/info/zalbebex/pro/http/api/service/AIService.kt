package info.zalbebex.pro.http.api.service

import com.google.gson.JsonObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Sends a page (its cleaned body markup) to the server, which answers with a site rule as JSON. A failed
 * analysis comes back as HTTP 406 with an ErrorResponse body.
 */
interface AIService {

    // Rule for a search result page
    @FormUrlEncoded
    @POST("ai/analyzeSearch")
    suspend fun analyzeSearch(@Field("text") text: String): JsonObject

    // Rule for a detail page
    @FormUrlEncoded
    @POST("ai/analyzeDetail")
    suspend fun analyzeDetail(@Field("text") text: String): JsonObject
}
