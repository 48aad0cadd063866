/*
 * Hosts the wallpaper screen and puts each video download behind a confirmation dialog. A download
 * click stores the URL, reloads the cached user and picks a NotLoggedIn or LoggedIn state with a
 * 50-point price before showing the dialog. The dialog offers three routes: login, a paid download
 * that calls exchangeScore and lowers the cached score, or a rewarded ad. Each route hides the
 * dialog first. The plain fields videoUrl and userInfo are shared between these callbacks, while
 * the two mutableStateOf fields drive recomposition.
 */
package info.zalbebex.pro.ui.wallpaper

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import info.zalbebex.pro.Constants
import info.zalbebex.pro.R
import info.zalbebex.pro.http.api.service.UserService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.mvp.model.entity.BaseResp
import info.zalbebex.pro.mvp.model.entity.UserInfo
import info.zalbebex.pro.ui.activity.LoginActivity
import info.zalbebex.pro.ui.compose.DownloadConfirmationDialog
import info.zalbebex.pro.ui.compose.DownloadDialogActions
import info.zalbebex.pro.ui.compose.DownloadDialogState
import info.zalbebex.pro.util.DownloadUtils
import info.zalbebex.pro.util.TxAdUtils
import info.zalbebex.pro.util.cache.UserCache
import com.privenix.core.http.cases.base.UseCase

class WallpaperActivity : DiBaseActivity() {

    /**
     * viewModels() scopes the ViewModel to this activity, so it survives configuration changes.
     */
    private val viewModel: WallpaperViewModel by viewModels()
    private var userInfo: UserInfo? = null
    /**
     * Set by the screen's download click and read later by every download path; it stays null
     * until the first click.
     */
    private var videoUrl: String? = null
    /**
     * Compose observes these fields, so writing either one from a callback recomposes
     * ContentComposable and shows or hides the dialog.
     */
    private var downloadDialogState by mutableStateOf<DownloadDialogState>(DownloadDialogState.NotLoggedIn)
    private var showDownloadDialog by mutableStateOf(false)

    override fun initViews(savedInstanceState: Bundle?) {}

    override fun initData(bundle: Bundle?) {}

    override fun afterCreate() {}

    @Composable
    override fun ContentComposable() {
        WallpaperScreen(
            viewModel = viewModel,
            onBackClick = {
                finish()
                overridePendingTransition(
                    R.anim.anim_keep,
                    R.anim.pop_fade_out
                )
            },
            onDownloadClick = { url ->
                videoUrl = url
                prepareDownloadDialog()
            }
        )

        if (showDownloadDialog) {
            DownloadConfirmationDialog(
                state = downloadDialogState,
                actions = object : DownloadDialogActions {
                    override fun onLogin() {
                        startActivity(
                            Intent(
                                this@WallpaperActivity,
                                LoginActivity::class.java
                            )
                        )
                        // After login is launched the dialog closes, and the user is read from the
                        // cache again only on the next download click.
                        showDownloadDialog = false
                    }

                    override fun onPayDownload() {
                        showDownloadDialog = false
                        // The cost here must match the 50 passed in prepareDownloadDialog, or the
                        // dialog would show one price and charge another.
                        consumeScore(50, "DOWNLOAD_WALLPAPER_VIDEO")
                    }

                    override fun onWatchAd() {
                        showDownloadDialog = false
                        // With no stored URL there is nothing to download, so no ad is loaded.
                        if (videoUrl == null) return
                        // Download once the ad has granted its reward
                        val listener = object : TxAdUtils.AdListener {
                            override fun onRewardVerified() {
                                DownloadUtils.download(videoUrl)
                            }
                        }
                        TxAdUtils.loadRewardVideo(
                            this@WallpaperActivity,
                            Constants.slotKeyI,
                            null,
                            listener,
                            Runnable { DownloadUtils.download(videoUrl) }
                        )
                    }

                    override fun onDismiss() {
                        showDownloadDialog = false
                    }
                }
            )
        }
    }

    /**
     * Sends the exchange request, then doOnNext subtracts the cost from the cached user and saves
     * it before the observer starts the download; bindToLifecycle ties the subscription to this
     * activity's lifecycle.
     */
    private fun consumeScore(score: Int, key: String) {
        UseCase.get(UserService::class.java)
            .exchangeScore(key)
            .doOnNext { resp ->
                val user = getUserInfo()
                if (user != null) {
                    // For example, a cached score of 120 with a cost of 50 becomes 70, and that
                    // value is written back through UserCache.
                    val s = user.score - score
                    user.score = s
                    UserCache.saveUser(user)
                }
            }
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<BaseResp<*>>() {
                override fun onNext(resp: BaseResp<*>) {
                    // The download starts only after a response reaches onNext.
                    DownloadUtils.download(videoUrl)
                }
            })
    }

    private fun prepareDownloadDialog() {
        // Runs on the main thread because the state writes below drive Compose.
        runOnUiThread {
            // Reading the cache again here picks up a login completed since the last click.
            setUserInfo(UserCache.loadCurrentUser())
            val user = getUserInfo()
            downloadDialogState = if (user == null) {
                DownloadDialogState.NotLoggedIn
            } else {
                // The second argument is the price, the same 50 that consumeScore charges.
                DownloadDialogState.LoggedIn(user.score, 50)
            }
            showDownloadDialog = true
        }
    }

    fun getUserInfo(): UserInfo? = userInfo

    fun setUserInfo(userInfo: UserInfo?) {
        this.userInfo = userInfo
    }
}
