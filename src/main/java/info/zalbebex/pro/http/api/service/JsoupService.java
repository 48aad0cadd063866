package info.zalbebex.pro.http.api.service;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Fetches a page for a WebView request with the request's own headers; the caller builds the full
 * URL, which replaces the base URL.
 */
public interface JsoupService {

    @GET
    Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers);

    // Form post with the fields parsed from the request body
    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers,
            @FieldMap Map<String, String> fields);
}
