package info.zalbebex.pro.ui.compose.model

import info.zalbebex.pro.mvp.model.entity.PayConfig
import info.zalbebex.pro.mvp.model.entity.UserInfo

/**
 * State of the pay page. The payee fields come from the cached app config; the transfer actions
 * read them under the names below.
 */
data class PayUiState(
    val userInfo: UserInfo? = null,
    val isLoading: Boolean = false,
    val wxCode: String? = null,
    val wxPublicName: String? = null,
    val wxCodePic: String? = null,
    val aliCodePic: String? = null,
    val aliUrlCode: String? = null,
    val payConfig: PayConfig? = null,
    val selectedPayMethod: Int = 0,
) {
    /** Picture shown for a transfer on the Alipay remark flag: the Alipay payee code. */
    val wxpayAccount: String? get() = aliCodePic

    /** Picture shown for a transfer on the WeChat remark flag: the WeChat payee code. */
    val wxMethodTarget: String? get() = wxCodePic

    /** Alipay payee link handed to the Alipay app. */
    val alipayAccount: String? get() = aliUrlCode

    /** WeChat id the user copies to add the service account. */
    val wechatNumber: String? get() = wxCode
}
