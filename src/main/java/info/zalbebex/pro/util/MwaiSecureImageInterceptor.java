package info.zalbebex.pro.util;

import androidx.annotation.NonNull;

import info.zalbebex.pro.http.api.Api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Image requests to the Mwai comic hosts only answer with a Referer of their own site; this adds
 * the host's origin as Referer when the request has none.
 */
public class MwaiSecureImageInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        String origin = HttpParamUtil.getOrigin(request.url().toString());
        if (request.header("Referer") == null && isMwaiHost(origin)) {
            request = request.newBuilder().header("Referer", origin + "/").build();
        }
        return chain.proceed(request);
    }

    private static boolean isMwaiHost(String origin) {
        if (origin.isEmpty()) {
            return false;
        }
        for (String hosts : new String[]{Api.MWAI_HOSTS, Api.MWAI_REFERERS}) {
            if (hosts == null) {
                continue;
            }
            for (String host : hosts.split("\\|")) {
                if (origin.equals(HttpParamUtil.getOrigin(host.trim()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
