/*
 * Backs a payment screen by keeping UI state and dialog state in private MutableStateFlows that
 * are exposed read-only for the UI to collect. The current user loads on creation, and loadConfig
 * shows cached app and pay config while it races a network fetch against a 1.5 second timeout.
 * selectPayMethod stores a plan index that invokeAlipaySdk later maps to a plan name, so it must
 * run before payment. After Alipay returns, the VIP data is refreshed into UserCache, and gift
 * codes are shown through the dialog state.
 */
package info.zalbebex.pro.ui.compose.viewmodel

import com.privenix.core.eventbus.EventBus
import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alipay.sdk.app.PayTask
import com.privenix.core.http.cases.base.UseCase
import info.zalbebex.pro.http.api.service.ConfigService
import info.zalbebex.pro.http.api.service.UserService
import info.zalbebex.pro.ui.compose.model.PayDialogState
import info.zalbebex.pro.ui.compose.model.PayUiState
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.cache.AppConfigCache
import info.zalbebex.pro.util.cache.PayConfigCache
import info.zalbebex.pro.util.cache.UserCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.awaitSingle
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class PayViewModel : ViewModel() {
    /**
     * Every write uses update, so coroutines on IO and Main that change different fields do not
     * overwrite each other's copies.
     */
    private val uiState = MutableStateFlow(PayUiState())
    private val dialogState = MutableStateFlow<PayDialogState>(PayDialogState.None)

    val uiStateFlow: StateFlow<PayUiState> = uiState.asStateFlow()
    val dialogStateFlow: StateFlow<PayDialogState> = dialogState.asStateFlow()

    init {
        // 初始化时加载用户信息
        loadUserInfo()
    }

    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {
        // On failure userInfo keeps whatever default PayUiState gives it, and nothing is reported.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val userInfo = UserCache.loadCurrentUser()
                uiState.update { state ->
                    state.copy(userInfo = userInfo)
                }
            } catch (e: Exception) {
                // 忽略加载用户信息的异常
            }
        }
    }


    /**
     * 加载支付配置（网络请求超时则使用缓存）
     */
    fun loadConfig() {
        // viewModelScope cancels this coroutine and its children, including the background cache
        // write, when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                // 显示加载状态
                uiState.update { state ->
                    state.copy(isLoading = true)
                }

                // 1. 先从缓存获取数据
                val appConfig = withContext(Dispatchers.IO) {
                    AppConfigCache.loadAppConfig()
                }
                // Each field falls back to its current value when the cached config lacks it, and
                // all five do when loadAppConfig returns null.
                uiState.update { state ->
                    state.copy(
                        wxCode = appConfig?.wxCode ?: state.wxCode,
                        wxPublicName = appConfig?.wxPublicName ?: state.wxPublicName,
                        wxCodePic = appConfig?.wxCodePic ?: state.wxCodePic,
                        aliCodePic = appConfig?.aliCodePic ?: state.aliCodePic,
                        aliUrlCode = appConfig?.aliUrlCode ?: state.aliUrlCode
                    )
                }

                // 2. 启动网络请求（带超时控制）
                val networkDeferred = async(Dispatchers.IO) {
                    // Exceptions are turned into null here so a failed request never cancels the
                    // parent launch and the cache fallback still runs.
                    try {
                        UseCase.get(ConfigService::class.java)
                            .getPayConfig()
                            .awaitSingle()
                    } catch (_: Exception) {
                        null
                    }
                }

                // 3. 等待网络请求，最多 1.5 秒
                val freshData = try {
                    // Only the await is cancelled on timeout, not networkDeferred itself. A reply
                    // at 800 ms is used directly, while a reply at 3000 ms leaves the cache on
                    // screen and is stored later.
                    withTimeoutOrNull(1500) {
                        networkDeferred.await()
                    }
                } catch (_: Exception) {
                    null // 超时或网络错误，返回 null
                }

                // 4. 根据结果处理
                if (freshData != null) {
                    // 网络成功，保存到缓存
                    withContext(Dispatchers.IO) {
                        // Saving here lets the next timeout fall back to this fresh config.
                        PayConfigCache.setPayConfig(freshData)
                    }
                    uiState.update { state ->
                        state.copy(isLoading = false, payConfig = freshData)
                    }
                } else {
                    // 5. 没有新数据时使用缓存
                    val cachedConfig = withContext(Dispatchers.IO) {
                        // This can be null when nothing was ever cached, and the UI then gets a
                        // null payConfig.
                        PayConfigCache.getPayConfig()
                    }
                    uiState.update { state ->
                        state.copy(isLoading = false, payConfig = cachedConfig)
                    }

                    // 网络超时或失败，在后台继续缓存（不阻塞 UI）
                    launch(Dispatchers.IO) {
                        try {
                            val data = networkDeferred.await()
                            if (data != null) {
                                PayConfigCache.setPayConfig(data)
                            }
                        } catch (_: Exception) {
                            // 忽略错误
                        }
                    }
                }
            } catch (_: Exception) {
                // This clears the spinner if a cache read fails.
                uiState.update { state ->
                    state.copy(isLoading = false)
                }
            }
        }
    }

    /**
     * 选择支付方式
     */
    fun selectPayMethod(index: Int) {
        // The index is stored even when the user is not logged in.
        uiState.update { state ->
            state.copy(selectedPayMethod = index)
        }
        // 已登录时显示支付方式选择对话框，否则提示登录
        if (UserCache.isLoggedIn()) {
            showDialog(PayDialogState.PayMethodSheet)
        } else {
            showDialog(PayDialogState.LoginPrompt)
        }
    }



    /**
     * 显示对话框
     */
    fun showDialog(state: PayDialogState) {
        dialogState.value = state
    }

    /**
     * 关闭对话框
     */
    fun dismissDialog() {
        dialogState.value = PayDialogState.None
    }

    /**
     * 调用支付宝 SDK 支付
     */
    fun invokeAlipaySdk(activity: Activity) {

        // The selection is read before launching. Any index other than 0, 1 or 2, for example 5,
        // falls back to PERMANENT.
        val method = mapOf(0 to "PERMANENT", 1 to "YEAR", 2 to "MONTH")[uiState.value.selectedPayMethod]
            ?: "PERMANENT"
        // This runs on IO because the order request and PayTask.payV2 block the thread until
        // Alipay returns.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 准备数据和请求
                val orderInfo =
                    UseCase.get(UserService::class.java).createAlipayOrder(method).awaitSingle()

                // 调用支付宝 SDK
                var result = PayTask(activity).payV2(orderInfo.info, true)
                val resultStatus = result["resultStatus"]
                // Status 6001 ends the flow with the SDK memo and skips the VIP refresh. Every
                // other status, including failures, goes on to re-query VIP.
                if ("6001" == resultStatus) {
                    withContext(Dispatchers.Main) {
                        ToastComponent.showInfo(result["memo"].toString() + "若遇到问题可联系客服")
                    }
                    return@launch
                }
                val response = UseCase.get(UserService::class.java).getVip().awaitSingle()
                // activated is computed from the cached state before it is overwritten. It is true
                // only when the user was not active before and the new expire lies in the future.
                val activated =
                    !UserCache.isVipActive() && UserCache.isExpireAfterNow(response.expire)
                // The cached user is reloaded and patched with the server's VIP, expire, score and
                // avatar, then saved back.
                val userInfo = UserCache.loadCurrentUser()
                userInfo.setVip(response.vip)
                userInfo.expire = response.expire
                userInfo.score = response.score
                userInfo.avatar = response.avatar
                UserCache.saveUser(userInfo)
                if (activated) {
                    withContext(Dispatchers.Main) {
                        ToastComponent.showSuccess("会员已激活，感谢您对软件的大力支持！")
                        // This posts an empty payload under the ACTIVATED tag, and only after a
                        // real activation.
                        EventBus.getDefault().post("", "ACTIVATED")
                    }
                }
            } catch (e: Exception) {
                // Errors are only printed, so the user gets no message when order creation or the
                // VIP query fails.
                e.printStackTrace()
            }
        }
    }

    /**
     * 获取兑换码
     */
    fun fetchGiftCode(isAiCode: Boolean) {
        // The login check runs on the calling thread before any request is made.
        if (!UserCache.isLoggedIn()) {
            ToastComponent.showError("请先登录!")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = UseCase.get(UserService::class.java).getGiftCode().awaitSingle()
                // The flag picks which of the two codes in the response is shown.
                val code = if (isAiCode) response.ai_code else response.parse_code

                if (code.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        // An empty code gets a different message depending on whether the user
                        // already holds lifetime VIP.
                        if (UserCache.isLifetimeVip()) {
                            ToastComponent.showError("您还未获取到兑换码!")
                        } else {
                            ToastComponent.showError("成为永久会员后即可获取该会员兑换码!")
                        }
                    }
                    return@launch
                }

                // This is called from IO, and setting a MutableStateFlow value from any thread is
                // supported.
                showDialog(PayDialogState.GiftCodeResult(code, isAiCode))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
