/*
 * Builds the home route by connecting the view model's UI state to HomeScreen and turning every
 * tap into navigation. It collects `uiState`, and when the host context is a FragmentActivity it
 * asks the model for an ad on each resume. HomeScreen gets three handlers. The first acts on short
 * action strings, the second on banner clicks chosen by `banner.type`, and the third is a factory
 * that builds each tab's page from its name. Navigation mostly starts activities with "title",
 * "url" or "link" extras. The task, collection and history entries first check
 * `UserCache.isLoggedIn()`. Paths that need the activity do nothing when it is null.
 */
package info.zalbebex.pro.ui.compose.route

import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import info.zalbebex.pro.R
import info.zalbebex.pro.mvp.model.entity.HomeModuleTitle
import info.zalbebex.pro.mvp.model.webs.Mangabz
import info.zalbebex.pro.ui.activity.AnimeMoreActivity
import info.zalbebex.pro.ui.activity.CollectionActivity
import info.zalbebex.pro.ui.activity.HistoryActivity
import info.zalbebex.pro.ui.activity.LoginActivity
import info.zalbebex.pro.ui.activity.PayActivity
import info.zalbebex.pro.ui.activity.RankingActivity
import info.zalbebex.pro.ui.activity.ScheduleActivity
import info.zalbebex.pro.ui.activity.SearchActivity
import info.zalbebex.pro.ui.activity.ShortTvActivity
import info.zalbebex.pro.ui.activity.TaskActivity
import info.zalbebex.pro.tools.activity.AgentWebActivity2
import info.zalbebex.pro.ui.compose.HomeChildScreen
import info.zalbebex.pro.ui.compose.HomeScreen
import info.zalbebex.pro.ui.compose.ImageHomeScreen
import info.zalbebex.pro.ui.compose.viewmodel.HomeViewModel
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.WxUtils
import info.zalbebex.pro.util.cache.AppConfigCache
import info.zalbebex.pro.util.cache.SourceCache
import info.zalbebex.pro.util.cache.UserCache

/**
 * `viewModel()` as the default resolves the model from the nearest ViewModelStoreOwner, so
 * repeated recompositions reuse the same HomeViewModel instance.
 */
@Composable
fun HomeRoute(
    model: HomeViewModel = viewModel()
) {
    // `collectAsState` turns the flow into Compose state. Reading `state.value` below makes
    // HomeRoute recompose on every emission.
    val state = model.uiState.collectAsState()
    val context = LocalContext.current
    // `activity` is null whenever the composition context is not itself a FragmentActivity. In
    // that case the ad request, the transitions, the default banner branch and every page click
    // silently do nothing.
    val activity = context.takeIf { it is FragmentActivity }
        ?.let { it as? FragmentActivity }
    // Each resume of the home asks for its native ad; the view model keeps the 60 s cooldown.
    LifecycleResumeEffect(Unit) {
        activity?.let { model.loadAd(it) }
        // LifecycleResumeEffect requires its block to end with `onPauseOrDispose`. It is empty
        // here because resuming starts nothing that must be undone.
        onPauseOrDispose { }
    }

    // Both `uiState` and `tabs` read the same snapshot of `state.value`, so the tab list never
    // lags behind the rest of the state.
    HomeScreen(
        uiState = state.value,
        tabs = state.value.tabs,
        onTabChange = model::updateIndex,
        onAction = { action ->
            when (action) {
                "search" -> {
                    context.startActivity(Intent(context, SearchActivity::class.java))
                    // The transition must come after `startActivity`. It fades the new screen in
                    // while `anim_keep` holds the home screen in place.
                    activity?.overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep)
                }

                "schedule" -> {
                    context.startActivity(Intent(context, ScheduleActivity::class.java))
                }

                "resource" -> {
                    Intent(context, SearchActivity::class.java).also {
                        // "resource" opens the same SearchActivity as "search". The `isDownload`
                        // extra set to true is the only thing that distinguishes the two.
                        it.putExtra("isDownload", true)
                        context.startActivity(it)
                    }
                    activity?.overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep)
                }

                "ai" -> {
                    WxUtils.getInstance().launchMiniProgram("YOUR_WX_MINI_PROGRAM_ID", "")
                    // The error toast is shown right after the launch call whether or not the jump
                    // succeeds, so the user always gets the manual search hint.
                    ToastComponent.showError("若无法跳转。您可以微信搜索「示例助手」小程序打开~")
                }

                "web" -> {
                    // The web address comes from the cached app config. It is passed together with
                    // a message that embeds the same address.
                    val appWeb = AppConfigCache.loadAppConfig().appWeb
                    UIHelper.openFileWithMimeType(appWeb, "请在浏览器中打开$appWeb")
                }

                "skit" -> {
                    Intent(context, ShortTvActivity::class.java).also {
                        it.putExtra("title", "短剧")
                        context.startActivity(it)
                    }
                    activity?.overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep)
                }

                "task" -> {
                    val isLoggedIn = UserCache.isLoggedIn()
                    if (!isLoggedIn) {
                        ToastComponent.showInfo("请先登录")
                        context.startActivity(android.content.Intent(context, LoginActivity::class.java))
                        // `return@HomeScreen` leaves only the `onAction` lambda, so a logged-out
                        // user lands on LoginActivity and never reaches TaskActivity.
                        return@HomeScreen
                    }
                    context.startActivity(Intent(context, TaskActivity::class.java))
                    activity?.overridePendingTransition(R.anim.pop_fade_in, R.anim.anim_keep)
                }

                "ranking" -> {
                    context.startActivity(Intent(context, RankingActivity::class.java))
                }
            }
        },
        bannerAction = { banner ->
            when {
                // `when` without a subject tests the conditions in order. An AD_BUY banner matches
                // first and does nothing on tap.
                banner.type == "AD_BUY" -> {
                    // purchase banners are not clickable
                }

                banner.type == "WXAPP" -> {
                    // When the banner has no link or WeChat is not installed, the fallback opens
                    // the in-app web page with `banner.url`, not `banner.link`, and still shows
                    // the hint toast.
                    if (banner.link.isNullOrEmpty() || !WxUtils.getInstance().isWxInstalled()) {
                        val intent = Intent(context, AgentWebActivity2::class.java)
                        intent.putExtra("title", banner.title)
                        intent.putExtra("url", banner.url)
                        context.startActivity(intent)

                        ToastComponent.showError("微信搜索：示范号 。获取更多内容~")
                    } else {
                        WxUtils.getInstance()
                            .launchMiniProgram("YOUR_WX_MINI_PROGRAM_ID", banner.link)
                    }
                }

                banner.type == "TBAD" -> {
                    // The intent names an explicit component. If that app is missing,
                    // `startActivity` throws ActivityNotFoundException, which is caught and
                    // printed, so the tap does nothing.
                    try {
                        val intent = Intent()
                        intent.setClassName(
                            "com.taobao.taobao",
                            "com.taobao.browser.BrowserActivity"
                        )
                        intent.data = Uri.parse(banner.link)
                        intent.action = Intent.ACTION_VIEW
                        // The NEW_TASK flag starts the external app's activity in a separate task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                banner.type == "AD" -> {
                    // An AD banner whose link contains the fixed substring opens PayActivity with
                    // the banner image as "cover". Any other AD banner, including one with an
                    // empty link, opens the web page with `banner.link`.
                    if (!banner.link.isNullOrEmpty() && banner.link.contains("a924487fdaab")) {
                        context.startActivity(
                            Intent(
                                context,
                                PayActivity::class.java
                            ).apply { this.putExtra("cover", banner.img) })
                    } else {
                        val intent = Intent(context, AgentWebActivity2::class.java)
                        intent.putExtra("title", banner.title)
                        intent.putExtra("url", banner.link)
                        context.startActivity(intent)
                    }

                }

                else -> {
                    // Any remaining type is treated as a content link. `SourceCache.isDilidili` on
                    // the link decides between the play-detail and anime-detail screens, and both
                    // need a non-null activity.
                    activity?.let {
                        if (SourceCache.isDilidili(banner.link)) {
                            UIHelper.openPlayDetail(it, banner.title, banner.link)
                        } else {
                            UIHelper.openAnimeDetail(it, banner.title, banner.link)
                        }
                    }
                }

            }
        },
        pageContent = { name, vipEnable, headerPaddingProvider, connection ->
            if ("漫图" == name) {
                // Only the tab named "漫图" gets ImageHomeScreen, which takes the activity directly.
                // If the activity is null, that tab renders nothing.
                activity?.let { it ->
                    ImageHomeScreen(
                        it,
                        vipEnable,
                        headerPaddingProvider,
                        connection,
                    )
                }
            } else {
                // For every other tab, the `vipEnable` flag passed in by HomeScreen becomes
                // `autoLoad`.
                HomeChildScreen(
                    type = name,
                    headerPaddingProvider = headerPaddingProvider,
                    connection = connection,
                    autoLoad = vipEnable,
                    onAnimeClick = {
                        if (activity == null) {
                            // This label exits only the `onAnimeClick` lambda, so the click is
                            // ignored.
                            return@HomeChildScreen
                        }
                        if (Mangabz.isTureAddress(it.link)) {
                            // The Mangabz check runs first. A Mangabz address therefore opens the
                            // web page even when its tags are "his" or "coll".
                            val intent = Intent(activity, AgentWebActivity2::class.java)
                            intent.putExtra("url", it.link)
                            intent.putExtra("title", it.title)
                            activity.startActivity(intent)
                        } else if (it.tags == "his") {
                            // Items tagged "his" open the play detail with their cover image and
                            // their `watch` value, passed before the link.
                            UIHelper.openPlayDetailWithCover(
                                activity,
                                it.title,
                                it.img,
                                it.watch,
                                it.link
                            )
                        } else if (it.tags == "coll") {
                            // A "coll" item carries extra history fields only when `update` is
                            // non-empty. For example, an empty `update` falls through to the plain
                            // detail call.
                            if (EmptyUtil.isNotEmpty(it.update)) {
                                UIHelper.openAnimeDetailWithCoverAndHistory(
                                    activity,
                                    it.title,
                                    it.link,
                                    it.update,
                                    it.latestPlayUrl,
                                    it.img
                                )
                            } else {
                                UIHelper.openAnimeDetail(activity, it.title, it.link)
                            }
                        } else {
                            UIHelper.openAnimeDetail(
                                activity,
                                it.title,
                                it.link
                            )
                        }
                    },
                    onTitleClick = { title: HomeModuleTitle ->
                        if (activity == null) {
                            // As in `onAnimeClick`, a null activity makes the title click a no-op.
                            return@HomeChildScreen
                        }
                        when (title.moreLink) {
                            "collection" -> {
                                // "collection" and "history" require login. A logged-out user gets
                                // the login page opened through `context` instead.
                                if (UserCache.isLoggedIn()) {
                                    activity.startActivity(
                                        Intent(
                                            activity,
                                            CollectionActivity::class.java
                                        )
                                    )
                                } else {
                                    UIHelper.openLoginPage(context)
                                }
                            }

                            "history" -> {
                                if (UserCache.isLoggedIn()) {
                                    activity.startActivity(
                                        Intent(
                                            activity,
                                            HistoryActivity::class.java
                                        )
                                    )
                                } else {
                                    UIHelper.openLoginPage(context)
                                }
                            }

                            else -> {
                                // Any other non-empty `moreLink` opens AnimeMoreActivity with that
                                // link and the module title. A null or empty `moreLink` means the
                                // module has no "more" target, so the tap is ignored.
                                if (!title.moreLink.isNullOrEmpty()) {
                                    val intent = Intent(activity, AnimeMoreActivity::class.java)
                                    intent.putExtra("title", title.title)
                                    intent.putExtra("link", title.moreLink)
                                    activity.startActivity(intent)
                                }
                            }
                        }
                    }
                ) { banners ->
                    // Banners that come with a source's home data replace the cached ones.
                    model.updateBanners(banners)
                }
            }
        }
    )
}
