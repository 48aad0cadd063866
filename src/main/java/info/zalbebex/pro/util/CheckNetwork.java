/*
 * Probes each API domain's /checkNetwork path to pick a working domain. The requests start
 * staggered by 200 ms in list order, each has its own two-second timeout, and all are bound to the
 * given lifecycle. The first HTTP 200 response to arrive sets activeDomain to the origin of the
 * request that produced it and runs the callback. Later successes are ignored through domainFound,
 * and errors are swallowed by the empty onError.
 */
package info.zalbebex.pro.util;

import androidx.lifecycle.Lifecycle;

import com.trello.rxlifecycle4.LifecycleProvider;
import com.privenix.core.http.cases.base.UseCase;
import com.privenix.core.utils.LogUtils;

import info.zalbebex.pro.http.HttpHelper;
import info.zalbebex.pro.http.api.Api;
import info.zalbebex.pro.http.api.service.ConfigService;
import info.zalbebex.pro.init.BaseObserve;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class CheckNetwork {

	/**
	 * Reset at the start of each checkNetwork call. This is static state, so every running probe
	 * reads and sets the same flag.
	 */
	public static boolean domainFound = false;
	public static String activeDomain;

	public static void checkNetwork(LifecycleProvider<Lifecycle.Event> lifecycle, final Runnable runnable) {
		domainFound = false;
		for (int i = 0; i < Api.domainList.size(); i++) {
			String checkPath = Api.domainList.get(i) + "/checkNetwork";
			// Delays of 1, 201, 401 ms and so on give earlier domains a head start, without
			// waiting for them to fail.
			Observable.timer(1 + i * 200, TimeUnit.MILLISECONDS)
					.flatMap(aLong -> requestCheck(checkPath, aLong))
					.doOnNext(responseBodyResponse -> onCheckResponse(runnable, responseBodyResponse))
					.timeout(2, TimeUnit.SECONDS)
					.compose(HttpHelper.bindLifecycle(lifecycle))
					.subscribeWith(new BaseObserve<Response<ResponseBody>>() {

						@Override
						public void onNext(Response<ResponseBody> body) {
						}

						@Override
						public void onError(Throwable e) {
						}
					});
		}
	}

	private static ObservableSource<Response<ResponseBody>> requestCheck(String checkPath, Long aLong) throws Throwable {
		return UseCase.get(ConfigService.class).fetchUrlBody(checkPath);
	}

	private static void onCheckResponse(Runnable runnable, Response responseBodyResponse) throws Throwable {
		if (domainFound) {
			return;
		}
		// Only status 200 counts; any other response lets the remaining probes keep searching.
		if (null != responseBodyResponse && responseBodyResponse.code() == 200) {
			domainFound = true;
			activeDomain = HttpParamUtil.getOrigin(responseBodyResponse.raw().request().url().toString());
			LogUtils.log("switchDomain", activeDomain);
			if (null != runnable) {
				runnable.run();
			}
		}
	}

	public static boolean isApiUrl(String url) {
		if (EmptyUtil.isEmpty(url))
			return false;

		// A plain prefix match against each configured domain string, so the url has to start with
		// that exact text, scheme included.
		for (String apiUrl : Api.domainList) {
			if (url.startsWith(apiUrl))
				return true;
		}
		return false;
	}
}
