package info.zalbebex.pro.ui.activity

import com.privenix.core.eventbus.EventBus
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.mvp.model.entity.BaseConfig
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.cache.BaseConfigCache
import io.reactivex.rxjava3.functions.Consumer

internal data object BaseConfigConsumer : Consumer<BaseConfig> {
    override fun accept(baseConfig: BaseConfig) {
        if (EmptyUtil.isEmpty(baseConfig.domain)) return
        BaseConfigCache.saveBaseConfig(baseConfig)
        val iterator = baseConfig.domain.iterator()
        while (iterator.hasNext()) {
            val domain = iterator.next()
            // Returning here leaves the config cached but the live domain list and the update
            // event untouched.
            if (!domain.startsWith("http://") && !domain.startsWith("https://")) return
        }
        val domains = Api.domainList
        domains.clear()
        domains.addAll(baseConfig.domain)
        baseConfig.version?.apply {
            if (versionCode > 275) {
                EventBus.getDefault().postSticky(this, "UPDATE")
            }
        }
    }
}
