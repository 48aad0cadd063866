/*
 * Drives a login and registration screen whose form values and field errors live in Compose state
 * that LoginScreen reads and writes. A mode flag switches between login and register. Submitting
 * validates the fields and sends the matching request, while dialogs offer password recovery, QQ
 * address filling and authorization-code login. Login, register and auth-code requests are bound
 * to the activity lifecycle and reported through LoginObserver, which on success posts the user
 * under the "LOGIN" tag and closes the activity.
 */
package info.zalbebex.pro.ui.activity

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.privenix.core.eventbus.EventBus
import com.privenix.core.http.cases.base.UseCase
import com.afollestad.materialdialogs.MaterialDialog
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.http.api.service.AuthCodeService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.mvp.model.entity.BaseResp
import info.zalbebex.pro.mvp.model.entity.UserInfo
import info.zalbebex.pro.ui.compose.DialogConfig
import info.zalbebex.pro.ui.compose.DialogInputConfig
import info.zalbebex.pro.ui.compose.LoginScreen
import info.zalbebex.pro.util.DialogUtil
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.cache.UserCache

class LoginActivity : DiBaseActivity() {
    private var activeDialog: MaterialDialog? = null
    private var secondaryDialog: MaterialDialog? = null
    private var tertiaryDialog: MaterialDialog? = null

    /**
     * True means login mode and false means register mode. It decides which fields are validated,
     * which request submitLogin sends and which failure text LoginObserver shows.
     */
    private val isLoginMode = mutableStateOf(true)
    private val nickname = mutableStateOf("")
    private val email = mutableStateOf("")
    private val password = mutableStateOf("")
    private val inviteCode = mutableStateOf("")

    /**
     * Each error is null while its field is fine. submitLogin clears all three before validating
     * and then sets at most one.
     */
    private val nicknameError = mutableStateOf<String?>(null)
    private val emailError = mutableStateOf<String?>(null)
    private val passwordError = mutableStateOf<String?>(null)

    private fun showCreateEmailDialog() {
        val dialogConfig = DialogConfig(
            input = DialogInputConfig(
                hint = "请输入qq号",
                label = "qq号",
                maxLength = 20
            ),
            title = "输入QQ号，获取您的QQ邮箱",
            positiveText = "确认",
            onInputConfirm = { email.value = it + "@qq.com" },
            negativeText = "取消"
        )
        getDialogManager().addDialog(dialogConfig)
    }

    private fun readInviteFromClipboard() {
        // The mode flips first, so the clipboard is read only when the toggle lands on register
        // mode. Switching back to login leaves any earlier invite code in place.
        isLoginMode.value = !isLoginMode.value
        if (!isLoginMode.value) {
            try {
                // A null clipboard makes !! throw, and the catch below absorbs it, so the invite
                // field stays unchanged.
                val inviteCodeWithWord = UIHelper.getClipboardText()!!
                when (inviteCodeWithWord.contains("cyk_invite")) {
                    true -> {
                        // Only an exact two-part split is used. "cyk_invite:AB12" yields AB12,
                        // while text with a second colon splits into three parts and is ignored.
                        val t = inviteCodeWithWord.split(":")
                        if (t.size == 2) {
                            inviteCode.value = t[1]
                        }
                    }
                    else -> ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun showAuthLoginDialog() {
        // On confirm, the user returned by the auth-code service is saved to UserCache in
        // doOnNext. That runs before LoginObserver.onNext posts the event and finishes the
        // activity.
        val dialogConfig = DialogConfig(
            input = DialogInputConfig(
                hint = "请输入授权码",
                label = "授权码"
            ),
            title = "授权码登录",
            positiveText = "登录",
            onInputConfirm = {
                showLoading("登录中, 请稍后")
                UseCase.get(AuthCodeService::class.java)
                    .loginWithAuthCode(it)
                    .compose(bindToLifecycle())
                    .doOnNext { value -> UserCache.saveUser(value) }
                    .subscribe(LoginObserver())
            },
            negativeText = "取消"
        )
        getDialogManager().addDialog(dialogConfig)
    }

    /**
     * Being an inner class lets the observer read isLoginMode and call finish on this activity.
     */
    private inner class LoginObserver : BaseObserve<UserInfo>() {
        override fun doError(e: Throwable?, i: Int) {
            super.doError(e, i)
            hideLoading2()
            // The message follows the mode at the moment of failure, so an auth-code login that
            // fails in login mode shows the login failure text.
            ToastComponent.showErrorForCode(
                i,
                if (isLoginMode.value) "登录失败，请稍后重试" else "注册失败，请稍后重试！"
            )
        }

        override fun onNext(info: UserInfo) {
            hideLoading2()
            // The user is handed to subscribers of the "LOGIN" tag before the activity closes.
            EventBus.getDefault().post(info, "LOGIN")
            finish()
        }
    }

    private fun submitLogin() {
        // Values are captured before validation, and the request is sent with these captured
        // copies.
        val localNickname = nickname.value
        val localEmail = email.value
        val localPassword = password.value
        val localInviteCode = inviteCode.value

        nicknameError.value = null
        emailError.value = null
        passwordError.value = null

        // The checks stop at the first failure, in this order: nickname (register mode only),
        // email, password presence, password length. For example, a five-character password sets
        // only the length error.
        if (!isLoginMode.value && EmptyUtil.isEmpty(nickname.value)) {
            nicknameError.value = "请输入昵称"
        } else if (EmptyUtil.isEmpty(email.value)) {
            emailError.value = "请输入邮箱"
        } else if (EmptyUtil.isEmpty(password.value)) {
            passwordError.value = "请输入密码"
        } else if (password.value.length < 6) {
            passwordError.value = "密码不能少于6个字符"
        } else {
            // The loading indicator is shown only after validation passes. LoginObserver hides it
            // on success and on error.
            showLoading(if (isLoginMode.value) "登录中, 请稍后..." else "注册中, 请稍后...")
            if (isLoginMode.value) {
                LoginHttp.login(localEmail, localPassword)
                    .compose(bindToLifecycle())
                    .subscribe(LoginObserver())
            } else {
                LoginHttp.register(
                    localNickname,
                    localEmail,
                    localPassword, localInviteCode
                )
                    .compose(bindToLifecycle())
                    .subscribe(LoginObserver())
            }
        }
    }

    private fun showRetrievePasswordDialog() {
        // Recovery is offered only in login mode. In register mode the call does nothing.
        if (!isLoginMode.value) {
            return
        }
        val dialogConfig = DialogConfig(
            input = DialogInputConfig(
                hint = "请输入邮箱",
                label = "邮箱",
                maxLength = 50
            ),
            title = "找回密码",
            positiveText = "确认",
            onInputConfirm = {
                showLoading("请稍后...")
                LoginHttp.retrievePassword(it)
                    .compose(bindToLifecycle())
                    .subscribe(object : BaseObserve<BaseResp<*>>() {
                        // A failure hides the loading indicator and shows a toast chosen by the
                        // error code.
                        override fun doError(e: Throwable?, i: Int) {
                            hideLoading2()
                            ToastComponent.showErrorForCode(i, "邮箱发送失败，请稍后重试！")
                        }

                        override fun onNext(resp: BaseResp<*>) {
                            hideLoading2()
                            ToastComponent.showSuccess("发送成功, 请到邮箱/垃圾箱中查看!")
                        }
                    })
            },
            negativeText = "取消"
        )
        getDialogManager().addDialog(dialogConfig)
    }

    @Composable
    override fun ContentComposable() {
        // isLoginMode is passed as a plain value, and reading it here makes the screen recompose
        // on each toggle. The other fields are passed as mutable state holders that LoginScreen
        // can read and update.
        LoginScreen(
            isLoginMode = isLoginMode.value,
            nickname = nickname,
            email = email,
            password = password,
            nicknameError = nicknameError,
            emailError = emailError,
            passwordError = passwordError,
            inviteCode = inviteCode,
            onBack = { finish() },
            onModeToggle = { readInviteFromClipboard() },
            onSubmit = { submitLogin() },
            onForgotPassword = { showRetrievePasswordDialog() },
            onCreateEmail = { showCreateEmailDialog() },
            onAuthLogin = { showAuthLoginDialog() }
        )
    }

    /**
     * No layout resource id is given, because the screen comes from ContentComposable.
     */
    override fun getLayoutId(savedInstanceState: Bundle?): Int = 0

    override fun initViews(savedInstanceState: Bundle?) {}

    override fun initData(savedInstanceState: Bundle?) {}

    override fun afterCreate() {}

    override fun onDestroy() {
        DialogUtil.dismiss(activeDialog, secondaryDialog, tertiaryDialog)
        super.onDestroy()
    }
}
