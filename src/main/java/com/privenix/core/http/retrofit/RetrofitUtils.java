package com.privenix.core.http.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import com.privenix.core.Core;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import info.zalbebex.pro.http.BaseNetProvider;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.util.CheckNetwork;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One OkHttpClient for the whole app (API, images, media) and the Retrofit for the API. The base
 * URL is the domain CheckNetwork picked, else the first of Api.domainList; the Retrofit is rebuilt
 * when that changes.
 */
public class RetrofitUtils {

    /** SharedPreferences file that keeps the cookies between launches. */
    private static final String COOKIE_PREFS = "http_cookies";

    private static volatile RetrofitUtils instance;

    private final OkHttpClient okHttpClient;

    private Retrofit retrofit;

    private RetrofitUtils() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .cookieJar(new PersistentCookieJar())
                .addInterceptor(new BaseNetProvider())
                .build();
    }

    public static RetrofitUtils getInstance() {
        if (instance == null) {
            synchronized (RetrofitUtils.class) {
                if (instance == null) {
                    instance = new RetrofitUtils();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /** The Retrofit for the current base URL, built anew when the domain has changed. */
    public synchronized Retrofit getRetrofit() {
        String domain = CheckNetwork.activeDomain != null ? CheckNetwork.activeDomain : Api.domainList.get(0);
        String baseUrl = domain.endsWith("/") ? domain : domain + "/";
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(new StringConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /** Plain-text bodies for String results, which Gson would read as JSON. */
    private static class StringConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type == String.class) {
                return (Converter<ResponseBody, String>) ResponseBody::string;
            }
            return null;
        }
    }

    /**
     * Keeps cookies in memory and in SharedPreferences, session cookies included, so a login
     * survives a restart. A cookie that arrives already expired deletes the stored one.
     */
    private static class PersistentCookieJar implements CookieJar {

        private final List<Cookie> cookies = new ArrayList<>();

        private SharedPreferences prefs;

        /** The application whose preferences were read; a new one (as in tests) reads them again. */
        private Context loadedFor;

        private synchronized void ensureLoaded() {
            Context context = Core.getContext();
            if (context == null || context == loadedFor) {
                return;
            }
            loadedFor = context;
            cookies.clear();
            prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // Stored as "<url>\n<Set-Cookie text>"; the url gives host-only cookies their host.
                String[] parts = String.valueOf(entry.getValue()).split("\n", 2);
                HttpUrl url = parts.length == 2 ? HttpUrl.parse(parts[0]) : null;
                Cookie cookie = url == null ? null : Cookie.parse(url, parts[1]);
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            ensureLoaded();
            SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;
            long now = System.currentTimeMillis();
            for (Cookie cookie : list) {
                Iterator<Cookie> it = cookies.iterator();
                while (it.hasNext()) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                String key = cookie.name() + "@" + cookie.domain() + cookie.path();
                if (cookie.expiresAt() <= now) {
                    if (editor != null) editor.remove(key);
                    continue;
                }
                cookies.add(cookie);
                if (editor != null) {
                    String origin = (cookie.secure() ? "https://" : "http://") + cookie.domain() + cookie.path();
                    editor.putString(key, origin + "\n" + cookie);
                }
            }
            if (editor != null) {
                editor.apply();
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            ensureLoaded();
            long now = System.currentTimeMillis();
            List<Cookie> result = new ArrayList<>();
            for (Cookie cookie : cookies) {
                if (cookie.expiresAt() > now && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
