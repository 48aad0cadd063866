/*
 * Decides how a WebView request is answered: with an empty page, by letting the WebView load it
 * itself (null), or by fetching it through JsoupService and returning that upstream response.
 * interceptRequest runs its checks in a fixed order: null URL, Range header, media URLs, blocked
 * PNG images. It then rewrites the source prefix and proxies the request only when the host
 * contains a key of the cached IP map. For proxied GET and POST, the upstream content type and
 * headers are copied into the WebResourceResponse. When building that response fails,
 * closeResponse releases the Retrofit response.
 */
package info.zalbebex.pro.ui.activity.web;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.JsoupService;
import info.zalbebex.pro.util.ApiUtils;
import info.zalbebex.pro.util.EmptyUtil;
import info.zalbebex.pro.util.HttpParamUtil;
import info.zalbebex.pro.util.cache.AppConfigCache;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * webview 处理拦截请求
 */
public class HttpWebView {

    /**
     * Returns the response the WebView should use instead of loading the URL itself, or null to
     * let the WebView load it. The caller's headers map is changed in place: User-Agent is removed
     * on POST. A proxied GET of a CORS_URL_PREFIX URL gets CORS entries in its response headers.
     */
    public static WebResourceResponse interceptRequest(String ajaxUrl, Map<String, String> headers, String method, String postData) throws Exception {
        WebResourceResponse response = null;
        LogUtils.logWithTag("getAjaxData", postData);
        // A null URL is answered with an empty text/html body, so the WebView loads nothing for
        // it.
        if (ajaxUrl == null) {
            response = new WebResourceResponse(
                    "text/html",
                    "UTF-8",
                    new ByteArrayInputStream("".getBytes()));

            return response;
        }

        // Any request carrying a Range header gets the same empty body, before proxying is
        // considered.
        if (headers.containsKey("Range")) {
            response = new WebResourceResponse(
                    "text/html",
                    "UTF-8",
                    new ByteArrayInputStream("".getBytes()));
            return response;
        }

        // Traced: "h/a.mp4" has no '?' and returns null. "h/v.mp4?t=1" has mp4 before the '?' and
        // returns null. "h/play?f=x.mp4" falls through and may be proxied. Any URL ending in ".ts"
        // always returns null here.
        if (ajaxUrl.contains("mp4") || ajaxUrl.endsWith(".ts")) {
            if (!ajaxUrl.contains("?")) { //没有?则不拦截
                return null;
            }
            //有? 但是？前面的部分还包含mp4
            if (ajaxUrl.split("\\?")[0].contains("mp4") || ajaxUrl.endsWith(".ts")) {
                return null;
            }
        }

        // PNGs under the blocked image prefix are replaced with an empty body.
        if (ajaxUrl.startsWith(Api.BLOCKED_IMAGE_PREFIX) && ajaxUrl.endsWith(".png")) {
            response = new WebResourceResponse("text/html", "UTF-8",
                    new ByteArrayInputStream("".getBytes()));
            return response;
        }
        // The host is read before the prefix rewrite below, so IP matching uses the original URL's
        // host.
        Uri u = Uri.parse(ajaxUrl);
        String host = u.getHost();

        // String.replace swaps every occurrence of the prefix, not only the leading one.
        if (ajaxUrl.startsWith(ApiUtils.SOURCE_URL_PREFIX)) {
            ajaxUrl = ajaxUrl.replace(ApiUtils.SOURCE_URL_PREFIX, ApiUtils.TARGET_URL_PREFIX);
        }
        ConcurrentHashMap<String, String> ipMap = AppConfigCache.getIpMap();
        // With no cached IP map, nothing is proxied and the WebView loads the URL itself.
        if (EmptyUtil.isEmpty(ipMap)) {
            return null;
        }

        for (String ip : ipMap.keySet()) {
            if (host.contains(ip)) {  //host 在 IP 列表中时走代理请求
                LogUtils.logWithTag("ips", ajaxUrl);
                // The method is compared case-insensitively. Methods other than GET and POST are
                // never proxied.
                if (method.equalsIgnoreCase("get")) {
                    Call<ResponseBody> call = UseCase.get(JsoupService.class).get(ajaxUrl, headers);
                    Response<ResponseBody> responseBody = null;
                    try {
                        // execute() is synchronous and blocks the calling thread until upstream
                        // answers.
                        responseBody = call.execute();
                        MediaType mediaType = responseBody.body().contentType();
                        // The type is rebuilt without parameters, e.g. "text/html", and the
                        // charset is always given as UTF-8.
                        String sType = mediaType.type() + "/" + mediaType.subtype();
                        // The GET body is handed over as a live stream for the WebView to read, so
                        // on success the response is left open.
                        WebResourceResponse mRes = new WebResourceResponse(sType, "UTF-8", responseBody.body().byteStream());

                        HashMap<String, String> header = new HashMap<>();
                        // OkHttp's Headers.get returns the last value of a repeated header, so
                        // only one value per name is kept.
                        for (String name : responseBody.headers().names()) {
                            header.put(name, responseBody.headers().get(name));
                        }
                        // The CORS check runs on the URL after the prefix rewrite.
                        if (ajaxUrl.startsWith(Api.CORS_URL_PREFIX)) {
                            header.put("Access-Control-Allow-Origin", Api.CORS_ORIGIN);
                            header.put("Access-Control-Allow-Methods",
                                    "POST, GET, OPTIONS, DELETE");
                            header.put("Access-Control-Allow-Credentials",
                                    "true");
                            header.put("Access-Control-Expose-Headers",
                                    "ETag, Content-Length, x-bce-next-append-offset, x-bce-object-type, x-bce-request-id");
                        }
                        mRes.setResponseHeaders(header);
                        return mRes;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After closing, the loop continues. If no key succeeds, the method ends
                        // up returning null.
                        closeResponse(responseBody);
                    }

                } else if (method.equalsIgnoreCase("post")) {
                    // Only a non-empty body that is not the literal "undefined" is proxied.
                    // Otherwise the WebView handles the POST itself.
                    if (EmptyUtil.isNotEmpty(postData) && !"undefined".equals(postData)) {
                        // This removes User-Agent from the caller's own map before it is sent
                        // upstream.
                        headers.remove("User-Agent");
                        Call<ResponseBody> call = UseCase.get(JsoupService.class).post(
                                ajaxUrl,
                                headers,
                                HttpParamUtil.parseParams(postData));
                        Response<ResponseBody> responseBody = null;
                        try {
                            responseBody = call.execute();
                            MediaType mediaType = responseBody.body().contentType();
                            String sType = mediaType.type() + "/" + mediaType.subtype();

                            // Unlike GET, the POST body is read fully into memory with bytes(),
                            // which also consumes the upstream body.
                            WebResourceResponse mRes = new WebResourceResponse(sType, "UTF-8", new ByteArrayInputStream(responseBody.body().bytes()));

                            HashMap<String, String> header = new HashMap<>();
                            for (String name : responseBody.headers().names()) {
                                header.put(name, responseBody.headers().get(name));
                            }
                            mRes.setResponseHeaders(header);
                            return mRes;
                        } catch (Exception e) {
                            e.printStackTrace();
                            closeResponse(responseBody);
                        }
                    }
                }
            }
        }
        // At this point response is still null, because it is only assigned in branches that
        // return early.
        return response;
    }

    /**
     * Tolerates a null response and closes both the body and the error body when present.
     */
    private static void closeResponse(Response<ResponseBody> res) {
        if (res == null) {
            return;
        }
        if (res.body() != null) {
            res.body().close();
        }
        if (res.errorBody() != null) {
            res.errorBody().close();
        }
    }

}
