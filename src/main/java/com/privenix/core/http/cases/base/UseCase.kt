package com.privenix.core.http.cases.base

import com.privenix.core.http.retrofit.RetrofitUtils

/**
 * The app's Retrofit services. Each interface is created once per base URL; when CheckNetwork
 * switches the domain the cache starts over.
 */
object UseCase {

    private var baseUrl: String? = null

    private val services = HashMap<Class<*>, Any>()

    @JvmStatic
    @Synchronized
    operator fun <T> get(service: Class<T>): T {
        val retrofit = RetrofitUtils.getInstance().retrofit
        val url = retrofit.baseUrl().toString()
        if (url != baseUrl) {
            services.clear()
            baseUrl = url
        }
        return service.cast(services.getOrPut(service) { retrofit.create(service) as Any })
    }
}
