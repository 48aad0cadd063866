/*
 * Maps any trigger value, which it ignores, to one app-config request that fails on failure
 * through MyRetryWithDelay; retryWhen resubscribes above the timeout, so each attempt, retries
 * included, gets its own 3 s limit.
 */
package info.zalbebex.pro.ui.activity

import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.ConfigService
import info.zalbebex.pro.mvp.model.entity.AppConfig
import info.zalbebex.pro.util.network.MyRetryWithDelay
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.TimeUnit

internal data object ConfigFetchFunction : Function<Int, ObservableSource<out AppConfig>> {
    override fun apply(trigger: Int): ObservableSource<out AppConfig> {
        return UseCase.get(ConfigService::class.java)
            .config()
            .timeout(3, TimeUnit.SECONDS)
            .retryWhen(MyRetryWithDelay(2, 500, TimeUnit.MILLISECONDS))
    }
}
