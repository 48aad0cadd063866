/*
 * Checks whether an arbitrary URL is reachable with a bodiless HEAD request, returning only the
 * Response.
 */
package info.zalbebex.pro.http.api.service;

import io.reactivex.rxjava3.core.Single;

import retrofit2.Response;
import retrofit2.http.HEAD;
import retrofit2.http.Url;

public interface PingService {

    @HEAD
    Single<Response<Void>> pingUrl(
            @Url String url);

}
