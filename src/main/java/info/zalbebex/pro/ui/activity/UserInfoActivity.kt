/*
 * Shows the signed-in user's profile and lets them edit it. A Compose screen reads a set of
 * mutable states, which bindUserInfo fills from the cached user. Clicks on the screen are routed
 * by view id to dialogs queued on the dialog manager. A confirmed edit calls UserService, writes
 * the result into the shared userInfo, saves it with UserCache, updates the matching state and
 * posts UPDATE_USERINFO on EventBus. A static avatar goes through image pick, a square UCrop crop,
 * a file upload and then updateAvatar; a GIF avatar comes from a fetched list, a grid dialog and a
 * confirm dialog.
 */
package info.zalbebex.pro.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.yalantis.ucrop.UCrop
import com.privenix.core.eventbus.EventBus
import com.privenix.core.eventbus.Subscriber
import com.privenix.core.eventbus.ThreadMode
import com.privenix.core.http.cases.base.UseCase
import com.afollestad.materialdialogs.MaterialDialog
import com.privenix.materialdialogs.util.DialogUtils
import info.zalbebex.pro.R
import info.zalbebex.pro.http.api.service.UserService
import info.zalbebex.pro.init.BaseObserve
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.mvp.model.entity.GifAvatar
import info.zalbebex.pro.mvp.model.entity.UpdateAvatarResult
import info.zalbebex.pro.mvp.model.entity.UserInfo
import info.zalbebex.pro.ui.adapter.GifSelectAdapter
import info.zalbebex.pro.ui.compose.DialogConfig
import info.zalbebex.pro.ui.compose.DialogInputConfig
import info.zalbebex.pro.ui.compose.UserInfoScreen
import info.zalbebex.pro.ui.compose.util.TimeUtil
import info.zalbebex.pro.ui.compose.util.request
import info.zalbebex.pro.util.ImageUploader
import info.zalbebex.pro.util.ResUtil
import info.zalbebex.pro.util.TimeUtils
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper
import info.zalbebex.pro.util.UploadImageUtil
import info.zalbebex.pro.util.cache.UserCache
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.awaitSingle
import kotlinx.coroutines.withContext

class UserInfoActivity : DiBaseActivity() {
    /**
     * Shared model that every edit path reads for the uid and writes back before saving to
     * UserCache; it stays null until the first cached user is bound.
     */
    private var userInfo: UserInfo? = null
    private var imageUploader: ImageUploader? = null
    private var gifAdapter: GifSelectAdapter? = null
    /**
     * Set by the grid's click listener and read later by the confirm dialog's positive action, so
     * the listener must run before that dialog is confirmed.
     */
    private var selectedGifIndex = 0
    /**
     * Grid dialog for GIF avatars, built once on first use and kept so that a successful GIF
     * upload can dismiss it.
     */
    var dialog: MaterialDialog? = null
    /**
     * Each state below is read in ContentComposable, so assigning its value recomposes
     * UserInfoScreen; they hold placeholders until bindUserInfo runs.
     */
    private val avatarState = mutableStateOf<String?>(null)
    private val nicknameState = mutableStateOf("")
    /**
     * Starts with the same text bindUserInfo sets for a user without an expiry.
     */
    private val membershipTextState = mutableStateOf("点击激活会员")
    private val membershipColorState = mutableStateOf(Color.Gray)
    private val signState = mutableStateOf("")
    private val emailState = mutableStateOf("")
    private val uidState = mutableStateOf("")
    private val registerDaysState = mutableIntStateOf(1)

    override fun initViews(bundle: Bundle?) {
    }

    override fun initData(bundle: Bundle?) {
        // Created before any upload can start; onActivityResult reaches it through a safe call.
        imageUploader = ImageUploader()
        // bindToLifecycle ties the subscription to this activity, and every user it emits is bound
        // again through bindUserInfo.
        UserCache.loadUser().compose(bindToLifecycle()).subscribe(object : BaseObserve<UserInfo>() {
            override fun onNext(user: UserInfo) {
                bindUserInfo(user)
            }
        })
        loadGifAvatars()
    }

    override fun afterCreate() {
    }

    private fun loadGifAvatars() {
        // Requested once at start-up; until it succeeds gifAdapter stays null and the GIF option
        // in the avatar dialog shows an error toast.
        UseCase.get(UserService::class.java)
            .gifAvatars
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<List<GifAvatar>>() {
                override fun onNext(gifList: List<GifAvatar>) {
                    val adapter = GifSelectAdapter(gifList)
                    // A tap records the position first and then queues the confirm dialog that
                    // reads it.
                    adapter.setOnItemClickListener { _, _, position ->
                        selectedGifIndex = position
                        showGifConfirmDialog()
                    }
                    gifAdapter = adapter
                }
            })
    }

    private fun onViewClicked(viewId: Int) {
        // Maps the ids reported by UserInfoScreen to actions, and ids not listed here do nothing;
        // the email row opens the password dialog.
        when (viewId) {
            R.id.fl_avatar -> showAvatarDialog()
            R.id.tv_title -> showUidDialog()
            R.id.ll_member -> UIHelper.openPayPage(this)
            R.id.ll_name -> showNameDialog()
            R.id.ll_sign -> showSignDialog()
            R.id.ll_email -> showPasswordDialog()
            R.id.tv_logout -> showLogoutDialog()
        }
    }

    private fun showAvatarDialog() {
        // The positive action starts the image picker, whose result comes back to onActivityResult
        // under REQUEST_PICK_IMAGE.
        getDialogManager().addDialog(
            DialogConfig(
                message = "动态头像需扣除积分，首次扣5000，后续扣1000。上传普通头像不扣积分。\n请勿上传色情、政治敏感、恐怖等违规图片，否则被发现后将永久关闭上传头像功能",
                positiveText = "上传头像",
                positiveAction = { UploadImageUtil.pickImage(this) },
                neutralText = "动态头像",
                neutralAction = {
                    if (gifAdapter == null) {
                        ToastComponent.showError("动态头像资源获取失败！")
                    } else {
                        // The grid, with four columns, is built on the first tap only and reused
                        // afterwards, so it keeps the adapter that existed when it was first
                        // built.
                        if (dialog == null) {
                            MaterialDialog.Builder(this)
                                .title("选择动态头像")
                                .dividerColorRes(R.color.bar_divider)
                                .customView(DialogUtils.listView(this, null, gifAdapter!!, GridLayoutManager(this, 4)), false)
                                .positiveText("取消")
                                .build()
                                .also { dialog = it }
                        }
                        dialog?.show()
                    }
                },
                negativeText = "取消"
            )
        )
    }

    private fun showGifConfirmDialog() {
        getDialogManager().addDialog(
            DialogConfig(
                message = "确定使用该动态头像吗？继续将上传头像并扣除积分，无法撤回！",
                positiveText = "继续",
                positiveAction = {
                    val gif = gifAdapter?.getItem(selectedGifIndex) as GifAvatar?
                    gif?.url?.let { uploadGifAvatar(it) }
                },
                negativeText = "取消"
            )
        )
    }

    /**
     * If userInfo is null, the interpolated uid and the copied text are the string "null".
     */
    private fun showUidDialog() {
        getDialogManager().addDialog(
            DialogConfig(
                title = "提示",
                message = "${userInfo?.uid}是您账号的UID, 即唯一标识, 激活时需备注此数字",
                positiveText = "激活",
                positiveAction = { UIHelper.openPayPage(this) },
                neutralText = "复制UID",
                neutralAction = {
                    UIHelper.copyToClipboard(userInfo?.uid.toString())
                    ToastComponent.showSuccess("UID已复制")
                }
            )
        )
    }

    private fun showNameDialog() {
        // Uses the current nickname as the input's starting text, or empty text when no user is
        // loaded yet.
        val currentNickname = (if (userInfo != null) userInfo!!.nickname else "")!!
        val dialogInputConfig = DialogInputConfig(
            initialValue = currentNickname,
            onValueChange = {},
            hint = "最多15字符",
            label = "昵称",
            maxLength = 15
        )
        getDialogManager().addDialog(
            DialogConfig(
                title = "修改昵称",
                input = dialogInputConfig,
                positiveText = "确认修改",
                onInputConfirm = { inputStr ->
                    if (userInfo != null) {
                        // Nothing is sent while userInfo is null; the request block does the
                        // network call and the cache write, and the UI is updated only in
                        // onSuccess.
                        lifecycleScope.request(
                            {
                                UseCase.get(UserService::class.java)
                                    .updateNickname(userInfo!!.uid, inputStr)
                                    .awaitSingle()
                                // These lines run only after awaitSingle returns, so if the call
                                // throws, the local model and the cache keep the old nickname.
                                userInfo?.nickname = inputStr
                                UserCache.saveUser(userInfo)
                            },
                            onSuccess = {
                                nicknameState.value = inputStr
                                EventBus.getDefault().post(userInfo, "UPDATE_USERINFO")
                                ToastComponent.showSuccess("修改成功")
                            }
                        )
                    }
                },
                negativeText = "取消"
            )
        )
    }

    private fun showSignDialog() {
        // A null signature starts the input empty.
        val currentSign = userInfo?.sign ?: ""
        val dialogInputConfig = DialogInputConfig(
            initialValue = currentSign,
            onValueChange = {},
            hint = "最多20字符",
            label = "个性签名",
            maxLength = 20
        )
        getDialogManager().addDialog(
            DialogConfig(
                title = "修改个签",
                input = dialogInputConfig,
                positiveText = "确认修改",
                onInputConfirm = { inputStr ->
                    if (userInfo != null) {
                        // Same flow as the nickname edit: call, local model, cache, and then state
                        // and event in onSuccess.
                        lifecycleScope.request(
                            {
                                UseCase.get(UserService::class.java)
                                    .updateSignature(userInfo!!.uid, inputStr)
                                    .awaitSingle()
                                // Reached only if updateSignature emitted without throwing, so a
                                // failed call leaves the cached signature as it was.
                                userInfo?.sign = inputStr
                                UserCache.saveUser(userInfo)
                            },
                            onSuccess = {
                                signState.value = inputStr
                                EventBus.getDefault().post(userInfo, "UPDATE_USERINFO")
                                ToastComponent.showSuccess("修改成功")
                            }
                        )
                    }
                },
                negativeText = "取消"
            )
        )
    }

    private fun showPasswordDialog() {
        // Both states are created fresh for each dialog, so text typed in an earlier dialog does
        // not carry over; the text fields read them, so typing recomposes the fields.
        val oldPassword = mutableStateOf("")
        val newPassword = mutableStateOf("")
        getDialogManager().addDialog(
            DialogConfig(
                title = "修改密码",
                customContent = {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        OutlinedTextField(
                            value = oldPassword.value,
                            onValueChange = { oldPassword.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("旧密码") },
                            placeholder = { Text("请输入旧密码") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                        )
                        OutlinedTextField(
                            value = newPassword.value,
                            onValueChange = { newPassword.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("新密码") },
                            placeholder = { Text("请输入新密码") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                        )
                    }
                },
                positiveText = "确认修改",
                positiveAction = {
                    if (userInfo != null) {
                        // The checks run in order and the first match wins: an empty old password,
                        // then a new one shorter than six characters, then identical values. For
                        // example, old "abc123" with new "abc12" fails the length check, and old
                        // "abc123" with new "abc123" passes it and fails the equality check.
                        when {
                            oldPassword.value.isEmpty() -> ToastComponent.showInfo("请输入旧密码!")
                            newPassword.value.length < 6 -> ToastComponent.showInfo("新密码不能低于6位!")
                            oldPassword.value == newPassword.value -> ToastComponent.showInfo("新密码不能和旧密码一致!")
                            else -> {
                                // Only the passwords are sent, not the uid, and no local state or
                                // cache changes on success.
                                lifecycleScope.request(
                                    {
                                        UseCase.get(UserService::class.java)
                                            .updatePassword(oldPassword.value, newPassword.value)
                                            .awaitSingle()
                                    },
                                    onSuccess = {
                                        ToastComponent.showSuccess("修改成功")
                                    }
                                )
                            }
                        }
                    }
                },
                negativeText = "取消"
            )
        )
    }

    private fun showLogoutDialog() {
        getDialogManager().addDialog(
            DialogConfig(
                title = "提醒",
                message = "退出登录后您将无法享受到同步及会员功能, 确定退出吗?",
                positiveText = "继续退出",
                positiveAction = {
                    lifecycleScope.launch(Dispatchers.IO) {
                        UserCache.clearUser()
                        // Waits half a second after clearing before posting LOGOUT to other
                        // subscribers.
                        delay(500)
                        EventBus.getDefault().post("", "LOGOUT")
                        // The toast and finish() need the main thread, so the coroutine switches
                        // back before calling them.
                        withContext(Dispatchers.Main) {
                            ToastComponent.showSuccess("退出成功!")
                            finish()
                        }
                    }
                },
                negativeText = "取消"
            )
        )
    }

    private fun uploadGifAvatar(url: String) {
        // The loading indicator shown here is hidden by both callbacks below.
        showLoading()
        UseCase.get(UserService::class.java)
            .updateGifAvatar(url)
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<UpdateAvatarResult>() {
                override fun doError(e: Throwable?, code: Int) {
                    hideLoading2()
                    ToastComponent.showErrorForCode(code, "动态头像上传失败!")
                }

                override fun onNext(result: UpdateAvatarResult) {
                    // Closes the cached grid dialog only on success; on failure it is left as it
                    // was.
                    dialog?.dismiss()
                    hideLoading2()
                    // The result carries the new avatar and the updated score; useScore is the
                    // amount shown in the toast.
                    userInfo?.avatar = result.avatar
                    userInfo?.score = result.score
                    UserCache.saveUser(userInfo)
                    avatarState.value = result.avatar
                    EventBus.getDefault().post(userInfo, "UPDATE_USERINFO")
                    ToastComponent.showSuccess("上传成功, 积分-${result.useScore}")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or crop is ignored for both request codes.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            // picked image: crop it to a square before uploading
            UploadImageUtil.REQUEST_PICK_IMAGE -> {
                // Starting UCrop with this activity sends the cropped image back here under
                // UCrop.REQUEST_CROP, which the next branch handles. The output goes to the
                // avatar.png uri at a 1:1 ratio, at most 200 by 200.
                data?.data?.let { uri ->
                    UCrop.of(uri, UploadImageUtil.createImageUri(this, "avatar.png"))
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(200, 200)
                        .start(this)
                }
            }

            UCrop.REQUEST_CROP -> {
                val croppedUri = UCrop.getOutput(data!!)
                if (croppedUri != null) {
                    // Falls back to the cached user when the profile has not been bound yet; with
                    // neither, it returns before any loading indicator is shown.
                    val currentUser = userInfo ?: UserCache.loadCurrentUser() ?: return
                    showLoading("上传中, 请稍后...")
                    val file = File(UploadImageUtil.getRealPath(this, croppedUri))
                    // The key returned by the uploader is what updateAvatar receives, so the
                    // profile change is made only after the file upload completes.
                    imageUploader?.uploadImage(
                        file = file,
                        uid = currentUser.uid.toString(),
                        avatar = currentUser.avatar,
                        lifecycleTransformer = lifecycleProvider
                    ) { key, info, _ ->
                        if (info.isOK) {
                            // The loading indicator stays visible here and is hidden by
                            // uploadAvatar's callbacks.
                            uploadAvatar(key!!)
                        } else {
                            hideLoading2()
                            ToastComponent.showError("图片上传失败!")
                        }
                    }
                }
            }
        }
    }

    private fun uploadAvatar(avatar: String) {
        UseCase.get(UserService::class.java)
            .updateAvatar(avatar)
            .compose(bindToLifecycle())
            .subscribe(object : BaseObserve<UserInfo>() {
                override fun doError(e: Throwable?, code: Int) {
                    hideLoading2()
                    ToastComponent.showErrorForCode(code, "头像上传失败!")
                }

                // Only the avatar is copied from the returned user, so other fields of the local
                // model keep their current values.
                override fun onNext(user: UserInfo) {
                    hideLoading2()
                    userInfo?.avatar = user.avatar
                    UserCache.saveUser(userInfo)
                    avatarState.value = user.avatar
                    EventBus.getDefault().post(userInfo, "UPDATE_USERINFO")
                    ToastComponent.showSuccess("上传成功")
                }
            })
    }

    /**
     * Stores the user as the shared userInfo that the dialogs and uploads read, then copies its
     * fields into the screen states, with a null signature or email shown as empty text.
     */
    private fun bindUserInfo(user: UserInfo) {
        userInfo = user
        avatarState.value = user.avatar
        nicknameState.value = user.nickname
        signState.value = user.sign ?: ""
        emailState.value = user.email ?: ""
        uidState.value = user.uid.toString()
        // The day count comes from the account's createTime.
        registerDaysState.intValue = TimeUtil.registerDays(user.createTime)
        val mainColor = Color(ResUtil.getColor(R.color.colorToolbar_red))
        val grayColor = Color(ResUtil.getColor(R.color.text_hint))
        // Order matters: a null expiry is handled first, so the date calls below never get null;
        // the lifetime check comes before the not-yet-expired check because a date that far ahead
        // is also after now. Only the no-expiry case uses the gray colour; an expired membership
        // still uses the main colour.
        when {
            user.expire == null -> {
                membershipTextState.value = "点击激活会员"
                membershipColorState.value = grayColor
            }

            // an expiry date this far ahead marks a lifetime membership
            TimeUtils.dateToMillis(user.expire) >= TimeUtils.dateToMillis("2100-01-01") -> {
                membershipTextState.value = "永久会员已激活"
                membershipColorState.value = mainColor
            }

            UserCache.isExpireAfterNow(user.expire) -> {
                // Shows the first ten characters of the expiry string; substring throws if it is
                // shorter than that.
                membershipTextState.value = "已激活 ${user.expire.substring(0, 10)} 到期"
                membershipColorState.value = mainColor
            }

            else -> {
                membershipTextState.value = "会员已过期"
                membershipColorState.value = mainColor
            }
        }
    }

    /**
     * Reading .value and .intValue here is what subscribes the screen to later state changes.
     */
    @Composable
    override fun ContentComposable() {
        UserInfoScreen(
            avatar = avatarState.value,
            nickname = nicknameState.value,
            membershipText = membershipTextState.value,
            membershipColor = membershipColorState.value,
            sign = signState.value,
            email = emailState.value,
            uid = uidState.value,
            registerDays = registerDaysState.intValue,
            onBack = { finish() },
            onViewClicked = { onViewClicked(it) }
        )
    }

    /**
     * Runs on the main thread for events tagged ACTIVATED; it changes only the membership text,
     * not its colour, userInfo or the cache.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "ACTIVATED")
    fun onActivated(event: String) {
        membershipTextState.value = "恭喜您,已激活会员功能"
    }
}
