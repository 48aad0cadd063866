/*
 * Derives the profile screen state from the cached user and redeems activation codes.
 * refreshUserState reads UserCache and Api.isDevelop into one StateFlow; init runs it once, and
 * redeemCode saves the new expiry to the cache and then calls it again so every derived field is
 * recomputed.
 */
package info.zalbebex.pro.ui.compose.viewmodel

import com.privenix.core.eventbus.EventBus
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.Api
import info.zalbebex.pro.http.api.service.NewUserService
import info.zalbebex.pro.ui.compose.base.BaseViewModel
import info.zalbebex.pro.ui.compose.model.MineUiState
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.TimeUtils
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.cache.UserCache
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class MineViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(MineUiState())
    val uiState: StateFlow<MineUiState> = _uiState.asStateFlow()

    init {
        refreshUserState()
    }

    fun refreshUserState() {
        val user = UserCache.loadCurrentUser()
        val bg = UserCache.getBackgroundPath()
        val isDevelop = Api.isDevelop
        // Without a cached user the state resets to defaults, keeping only the background path and
        // the developer flag.
        if (user == null) {
            _uiState.update {
                MineUiState(backgroundPath = bg, developerMode = isDevelop)
            }
            return
        }

        // An expiry that fails to parse becomes 0, which is below the cutoff, so it takes the
        // dated branch.
        val expireMs = try {
            TimeUtils.dateToMillis(user.expire)
        } catch (e: Exception) {
            0L
        }
        val expireTxt: String
        val isVip: Boolean
        if (user.expire == null) {
            expireTxt = "未激活"
            isVip = false
        } else if (expireMs >= TimeUtils.dateToMillis("2100-01-01")) {
            expireTxt = "永久激活"
            isVip = true
        } else {
            // Any non-null expiry below the cutoff sets isVip, passed or not; only the label
            // differs, showing the first ten characters of the expiry string or the expired text.
            expireTxt = if (UserCache.isExpireAfterNow(user.expire)) {
                user.expire.substring(0, 10) + " 到期"
            } else "已过期"
            isVip = true
        }

        // copy keeps isRedeemLoading; an empty avatar becomes null and an empty signature becomes
        // an empty string.
        _uiState.update { current ->
            current.copy(
                userInfo = user,
                backgroundPath = bg,
                avatarPath = if (EmptyUtil.isNotEmpty(user.avatar)) user.avatar else null,
                nickname = user.nickname,
                signature = if (EmptyUtil.isEmpty(user.sign)) "" else user.sign,
                expireText = expireTxt,
                isVip = isVip,
                integral = user.score.toString(),
                isSignedIn = UserCache.isLoggedIn(),
                developerMode = isDevelop
            )
        }
    }

    /**
     * Stores the given path as the background, in UserCache and in state, so later refreshes keep
     * it.
     */
    fun updateAvatar(path: String) {
        UserCache.setBackgroundPath(path)
        _uiState.update { current ->
            current.copy(backgroundPath = path)
        }
    }

    fun redeemCode(code: String) {
        // Returns without any request when no user is loaded.
        val user = _uiState.value.userInfo ?: return
        val uid = user.uid
        _uiState.update { it.copy(isRedeemLoading = true) }
        // On success the expiry is set on the held user object and saved before refreshUserState,
        // because that method rereads the user from the cache; the loading flag clears on both
        // success and error.
        launchRequest({ UseCase.get(NewUserService::class.java).useCode(code, uid) },
            onSuccess = { info ->
                _uiState.value.userInfo?.expire = info.expire
                UserCache.saveUser(_uiState.value.userInfo)
                _uiState.update { it.copy(isRedeemLoading = false) }
                info.expire.let {
                    ToastComponent.showSuccess("会员已激活, 将于${info.expire}到期")
                    // Posts an empty payload tagged ACTIVATED to EventBus subscribers.
                    EventBus.getDefault().post("", "ACTIVATED")
                }
                refreshUserState()
            },
            onError = {
                _uiState.update { it.copy(isRedeemLoading = false) }
            },
        )
    }

}
