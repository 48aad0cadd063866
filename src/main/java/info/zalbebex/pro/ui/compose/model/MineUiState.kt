package info.zalbebex.pro.ui.compose.model

import info.zalbebex.pro.mvp.model.entity.UserInfo

/** State of the "Mine" tab, filled by MineViewModel from the cached user. */
data class MineUiState(
    val userInfo: UserInfo? = null,
    val backgroundPath: String? = null,
    val avatarPath: String? = null,
    val nickname: String? = null,
    val signature: String? = null,
    val expireText: String = "",
    val isVip: Boolean = false,
    val integral: String = "",
    val isSignedIn: Boolean = false,
    val developerMode: Boolean = false,
    val isRedeemLoading: Boolean = false,
)
