package info.zalbebex.pro.ui.compose.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chad.library.adapter.base.entity.MultiItemEntity
import info.zalbebex.pro.AnimeConfig
import info.zalbebex.pro.mvp.model.HomeModel
import info.zalbebex.pro.mvp.model.entity.Banner
import info.zalbebex.pro.mvp.model.entity.HomeData
import info.zalbebex.pro.mvp.model.entity.HomeModuleTitle
import info.zalbebex.pro.ui.compose.util.launchRequest
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.cache.BaseConfigCache
import info.zalbebex.pro.util.excep.NotVipException
import kotlinx.coroutines.rx3.awaitSingle
import retrofit2.HttpException

class HomeChildViewModel : ViewModel() {

    /**
     * Once set, every load uses "DM539" whatever type is passed. It is cleared only after the
     * backup line also fails.
     */
    private var useBackupLine = false
    private val homeModel = HomeModel()

    val items = mutableStateOf(emptyList<MultiItemEntity>())
    val banners = mutableStateOf(emptyList<Banner>())
    val loading = mutableStateOf(false)
    val refreshing = mutableStateOf(false)
    val loadFailed = mutableStateOf(false)
    val error = mutableStateOf<Throwable>(Throwable())

    /**
     * Flattens the modules into one list. A title row (type 4) is added only if the title is
     * non-empty. Then come the animes (type 0), with left alternating per module: index 0 is left,
     * index 1 is right.
     */
    private fun buildItems(type: String, model: HomeData): List<MultiItemEntity> {
        val animeModules: MutableList<MultiItemEntity> = ArrayList<MultiItemEntity>()
        if (EmptyUtil.isNotEmpty(model.animeModules)) {
            for (animeModule in model.animeModules) {
                if (EmptyUtil.isNotEmpty(animeModule.title)) {
                    val module = HomeModuleTitle()
                    module.title = animeModule.title
                    if (EmptyUtil.isNotEmpty(animeModule.moreLink)) {
                        module.moreLink = animeModule.moreLink
                        module.rightText = "更多"
                    }
                    module.type = 4
                    animeModules.add(module)
                }
                val mAnimes = animeModule.animes
                for ((index, mAnime) in mAnimes.withIndex()) {
                    mAnime.left = index % 2 == 0
                    mAnime.type = 0
                    animeModules.add(mAnime)
                }
            }
        }
        return animeModules
    }

    fun loadData(type: String, isRefresh: Boolean = false) {
        // Only a non-refresh load blocks new calls here.
        if (loading.value) return
        if (isRefresh) refreshing.value = true else loading.value = true
        loadFailed.value = false
        var urlType = type
        //备用线路
        if (useBackupLine) {
            urlType = "DM539"
        }

        // Copied to a val so the request and callbacks all see the same type.
        val finalUrlType = urlType
        fun finishLoading() {
            loading.value = false
            refreshing.value = false
        }

        viewModelScope.launchRequest({
            homeModel.getHomeData(finalUrlType).awaitSingle()
        }, success = { model ->
            //模块逆序
            if ((finalUrlType.equals("😊") || finalUrlType.equals("COMIC_MINE")) && BaseConfigCache.isFirstShowHistory()) {
                // Reverses the returned model's list in place, before the items are built.
                model.animeModules.reverse()
            }
            val buildItems = buildItems(finalUrlType, model)
            items.value = buildItems
            banners.value = model.banners ?: emptyList()
            finishLoading()
            AnimeConfig.cacheEnabled = false
        }, fail = { err, _ ->
            error.value = err
            if (err is NotVipException || !isRetryable(err)) {
                loadFailed.value = true
                finishLoading()
                return@launchRequest
            }
            if (!useBackupLine) {
                ToastComponent.showError("加载失败，正在尝试请求备用线路，请稍后!")
                useBackupLine = true
                finishLoading()
                loadData("DM84", isRefresh)
                return@launchRequest
            }
            useBackupLine = false
            loadFailed.value = true
            finishLoading()
        })
    }

    /**
     * Only HTTP 406 is final. Any other HTTP code and every non-HTTP error count as retryable.
     */
    private fun isRetryable(e: Throwable): Boolean {
        if (e is HttpException) {
            return e.code() != 406
        }
        return true
    }
}
