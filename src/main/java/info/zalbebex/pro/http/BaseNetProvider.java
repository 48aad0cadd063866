package info.zalbebex.pro.http;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's interceptor on the shared OkHttpClient. A web page's requests are recorded in
 * refererMap with the Referer the WebView sent, and later requests for those URLs carry it too.
 */
public class BaseNetProvider implements Interceptor {

    /** Request URL to the Referer its page used; filled from the player page's WebView. */
    public static final Map<String, String> refererMap = Collections.synchronizedMap(new HashMap<>());

    /** Called before a new page loads: the previous page's Referers no longer apply. */
    public static void prepareLoad() {
        refererMap.clear();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String referer = refererMap.get(request.url().toString());
        if (referer != null && request.header("Referer") == null) {
            request = request.newBuilder().header("Referer", referer).build();
        }
        return chain.proceed(request);
    }
}
