package info.zalbebex.pro

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.util.TypedValue
import android.view.KeyEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.yalantis.ucrop.UCropActivity
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.AppDriver.type
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.tools.activity.AgentWebActivity2
import info.zalbebex.pro.ui.activity.AboutActivity
import info.zalbebex.pro.ui.activity.AdSettingActivity
import info.zalbebex.pro.ui.activity.AuthCodeActivity
import info.zalbebex.pro.ui.activity.ComicsReadActivity
import info.zalbebex.pro.ui.activity.CouponActivity
import info.zalbebex.pro.ui.activity.LoginActivity
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.ui.activity.PayActivity
import info.zalbebex.pro.ui.activity.SettingActivity
import info.zalbebex.pro.ui.activity.TaskActivity
import info.zalbebex.pro.ui.activity.UserInfoActivity
import info.zalbebex.pro.util.ApiUtils
import info.zalbebex.pro.util.Utils
import info.zalbebex.pro.util.cache.AdRewardCache
import info.zalbebex.pro.util.cache.BaseConfigCache
import info.zalbebex.pro.util.cache.LogoCache
import info.zalbebex.pro.util.cache.SettingCache
import info.zalbebex.pro.util.cache.ThemeCache
import info.zalbebex.pro.util.cache.UserCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Account, membership and money: login, Mine tab, tasks, payment, auth codes, settings. */
@RunWith(RobolectricTestRunner::class)
class UserTest {

    @Before
    fun server() {
        AppDriver.server.reset()
        UserCache.clearUser()
        AppDriver.resetFrameClock()
    }

    @After
    fun close() = AppDriver.closeAll()

    private fun user(email: String): JsonObject = AppDriver.server.data().getAsJsonArray("users")
        .map { it.asJsonObject }.first { it.get("email").asString == email }

    private fun logIn(email: String) = LoginHttp.login(email, "pass1234").blockingFirst()

    private fun mineTab(): ActivityController<MainActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(idleUntil { shows("我的") })
        // The home tab may take the screen back while it loads, so the tab is tapped until it holds.
        assertTrue((1..3).any {
            tap("我的", exact = true)
            idleUntil(3000) { shows("任务中心") }
        })
        return main
    }

    /** Follows the screen [from] started into a new activity of that class. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next?.component?.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** Logs [email] in and opens the profile from the name on the Mine tab. */
    private fun profile(email: String): UserInfoActivity {
        logIn(email)
        val main = mineTab().get()
        tap(user(email).get("nickname").asString)
        return follow(main, UserInfoActivity::class.java).also { assertTrue(idleUntil { shows("退出登录") }) }
    }

    /** Logs [email] in and opens the task center from the Mine tab; returns the main screen. */
    private fun taskCenter(email: String): MainActivity {
        logIn(email)
        val main = mineTab().get()
        tap("任务中心")
        follow(main, TaskActivity::class.java)
        return main
    }

    /** Follows the screen [from] started, whatever its class. */
    private fun followAny(from: Activity): Activity {
        val next = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }

    /** The shown list in the tree of [v] (a dialog's grid). */
    private fun findRecycler(v: android.view.View): RecyclerView? {
        if (v is RecyclerView && v.isShown) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) findRecycler(v.getChildAt(i))?.let { return it }
        return null
    }

    /** A picture in the gallery, as a person would pick it. */
    private fun picture(): File = File(RuntimeEnvironment.getApplication().cacheDir, "picked.png").apply {
        outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Follows the activity [from] started for a result; returns it and the request. */
    private fun forResult(from: Activity): Pair<Activity, Intent> {
        val started = shadowOf(from).nextStartedActivityForResult
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(started.intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, started.intent).setup().get() to started.intent
    }

    private fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun registerThenLogIn() {
        val mainC = mineTab()
        val main = mainC.get()
        tap("任务中心")
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        val first = Robolectric.buildActivity(LoginActivity::class.java, next).setup()
        var login = first.get()
        assertTrue(idleUntil { shows("授权码登录") })
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        clipboard.setPrimaryClip(ClipData.newPlainText("invite", "cyk_invite:" + user("lifetime@example.com").get("shareCode").asString))
        tap("没有账号? 去注册")
        type("昵称", "新漫友")
        type("邮箱", "new@example.com")
        type("密码", "secret99")
        tap("注册", exact = true)
        assertTrue(idleUntil { login.isFinishing })
        assertEquals("新漫友", user("new@example.com").get("nickname").asString)
        assertEquals(user("lifetime@example.com").get("uid"), user("new@example.com").get("invitedBy"))

        first.pause().stop().destroy()
        mainC.pause().stop().destroy()
        UserCache.clearUser()
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type("邮箱", "new@example.com")
        type("密码", "secret99")
        tap("登录", exact = true)
        assertTrue(idleUntil { login.isFinishing })
        assertEquals(user("new@example.com").get("uid").asInt, UserCache.loadCurrentUser()!!.uid)
        mineTab()
        assertTrue(idleUntil { shows("新漫友") && shows("未激活") })
    }

    @Test
    fun wrongPasswordIsRefused() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        type("邮箱", "vip@example.com")
        type("密码", "wrong999")
        tap("登录", exact = true)
        assertTrue(idleUntil { toast() == "邮箱或密码错误" })
        assertFalse(login.isFinishing)
        assertNull(UserCache.loadCurrentUser())
    }

    @Test
    fun emptyOrShortLoginFieldsSendNoRequest() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        tap("登录", exact = true)
        type("邮箱", "vip@example.com")
        tap("登录", exact = true)
        type("密码", "12345")
        tap("登录", exact = true)
        idleUntil(1000) { false }
        assertFalse(login.isFinishing)
        assertNull(UserCache.loadCurrentUser())
        type("密码", "pass1234")
        tap("登录", exact = true)
        assertTrue(idleUntil { login.isFinishing })
        assertEquals(user("vip@example.com").get("uid").asInt, UserCache.loadCurrentUser()!!.uid)
    }

    @Test
    fun checkInAddsPointsOnceADay() {
        logIn("free@example.com")
        val main = mineTab().get()
        tap("任务中心")
        val task = follow(main, TaskActivity::class.java)
        assertTrue(idleUntil { shows("查看签到排行") })
        tap("签到", exact = true)
        assertTrue(idleUntil { user("free@example.com").get("score").asInt == 10 })
        assertTrue(idleUntil { UserCache.loadCurrentUser()!!.score == 10 })
        assertTrue(shows("已打卡"))
        assertFalse(task.isFinishing)

        val again = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        idleUntil(1500) { false }
        tap("每日打卡")
        assertTrue(idleUntil { toast() == "今日已打卡!" })
        assertEquals(10, user("free@example.com").get("score").asInt)
        assertFalse(again.isFinishing)
    }

    @Test
    fun rewardVideoWithoutAdFillGivesNoPoints() {
        taskCenter("free@example.com")
        assertTrue(idleUntil { shows("观看视频 (0/") })
        tap("观看视频")
        assertTrue(idleUntil { toast() != null })
        assertEquals("未完成!", toast())
        assertEquals(0, user("free@example.com").get("score").asInt)
        assertTrue(shows("观看视频 (0/"))
    }

    @Test
    fun alipayPaymentEndsUnpaidAndVipStaysOff() {
        logIn("free@example.com")
        val main = mineTab().get()
        tap("会员")
        val pay = follow(main, PayActivity::class.java)
        val price = AppDriver.server.data().getAsJsonObject("appConfig").getAsJsonArray("prices")[0].asString
        assertTrue(idleUntil { shows("¥$price") })
        tap("永久会员")
        assertTrue(idleUntil { shows("支付宝支付") })
        tap("支付宝支付")
        val orders = AppDriver.server.data().getAsJsonArray("orders")
        assertTrue(idleUntil { orders.size() == 1 })
        idleUntil(2000) { false }
        assertFalse(orders[0].asJsonObject.get("paid").asBoolean)
        assertFalse(UserCache.isVipActive())
        assertFalse(pay.isFinishing)
        mineTab()
        assertTrue(idleUntil { shows("未激活") })
    }

    @Test
    fun activationCodeIssuedToAnotherUserIsRefused() {
        val code = JsonObject().apply {
            addProperty("code", "GIVEN2025"); addProperty("owner", 10001); addProperty("days", 30); addProperty("used", false)
        }
        AppDriver.server.data().getAsJsonArray("activationCodes").add(code)
        logIn("free@example.com")
        mineTab()
        tap("激活码", exact = true)
        assertTrue(idleUntil { shows("请粘贴上激活码") })
        type("请粘贴上激活码", "GIVEN2025")
        tap("使用", exact = true)
        idleUntil(2000) { false }
        assertFalse(code.get("used").asBoolean)
        assertTrue(user("free@example.com").get("expire").isJsonNull)
        assertFalse(UserCache.isVipActive())
        assertTrue(shows("未激活"))
    }

    @Test
    fun lifetimeMemberGetsTheGiftCodeIssuedToThem() {
        logIn("lifetime@example.com")
        val main = mineTab().get()
        tap("会员")
        follow(main, PayActivity::class.java)
        assertTrue(idleUntil { shows("获取兑换码") })
        tap("获取兑换码")
        assertTrue(idleUntil { shows("提示") })
        tap("获取兑换码", last = true)
        val codes = AppDriver.server.data().getAsJsonArray("giftCodes")
        assertTrue(idleUntil { codes.size() == 2 })
        val ai = codes.map { it.asJsonObject }.first { it.get("type").asString == "ai" }
        assertEquals(10001, ai.get("owner").asInt)
        assertTrue(idleUntil { shows(ai.get("code").asString) })
        tap("复制兑换码")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        assertEquals(ai.get("code").asString, clipboard.primaryClip?.getItemAt(0)?.text?.toString())
    }

    @Test
    fun paidUserSeesVipTextsAndVipSettingsOpen() {
        // Set paid by the test only: the server grants VIP to nobody.
        user("free@example.com").addProperty("expire", "2030-06-01 00:00:00")
        logIn("free@example.com")
        val main = mineTab().get()
        assertTrue(idleUntil { shows("2030-06-01 到期") && shows("授权码管理") })
        tap("设置")
        follow(main, SettingActivity::class.java).also { settings ->
            assertTrue(idleUntil { shows("主题") })
            tap("主题")
            assertNull(shadowOf(settings).nextStartedActivity)
            tap("广告管理")
            assertNull(shadowOf(settings).nextStartedActivity)
            assertEquals("成为永久会员后即可管理广告!", toast())
        }
    }

    @Test
    fun expiredVipIsSentToThePayPage() {
        logIn("expired@example.com")
        val main = mineTab().get()
        assertTrue(idleUntil { shows("已过期") })
        tap("设置")
        val settings = follow(main, SettingActivity::class.java)
        assertTrue(idleUntil { shows("主题") })
        tap("主题")
        assertEquals(PayActivity::class.java.name, shadowOf(settings).nextStartedActivity?.component?.className)
    }

    @Test
    fun lifetimeVipOpensAdManagement() {
        logIn("lifetime@example.com")
        val main = mineTab().get()
        assertTrue(idleUntil { shows("永久激活") })
        tap("设置")
        val settings = follow(main, SettingActivity::class.java)
        assertTrue(idleUntil { shows("广告管理") })
        tap("广告管理")
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(AdSettingActivity::class.java.name, next?.component?.className)
        val ads = Robolectric.buildActivity(AdSettingActivity::class.java, next).setup()
        tap("开屏广告")
        ads.pause()
        assertTrue(SettingCache.getAdSetting().isCloseSplashAd)
    }

    @Test
    fun createAndResetAnAuthCode() {
        val seeded = AppDriver.server.data().getAsJsonArray("authCodes")[0].asJsonObject
        seeded.addProperty("used", true)
        seeded.addProperty("loginTime", "2025-02-01 10:00:00")
        logIn("lifetime@example.com")
        val main = mineTab().get()
        tap("授权码管理")
        follow(main, AuthCodeActivity::class.java)
        assertTrue(idleUntil { shows(seeded.get("code").asString) && shows("不可用") })
        tap("重置")
        tap("确定", exact = true)
        assertTrue(idleUntil { shows("待使用") })
        assertFalse(AppDriver.server.data().getAsJsonArray("authCodes")[0].asJsonObject.get("used").asBoolean)

        tap("自动生成")
        tap("确定", exact = true)
        tap("确定", exact = true)
        val codes = AppDriver.server.data().getAsJsonArray("authCodes")
        assertTrue(idleUntil { codes.size() == 2 })
        assertTrue(idleUntil { shows(codes[0].asJsonObject.get("code").asString) })
    }

    @Test
    fun subAccountIsKeptFromProfileAndAuthCodes() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        tap("授权码登录")
        if (!idleUntil(3000) { shows("取消") }) AppDriver.print("auth?", login)
        assertTrue(idleUntil { shows("取消") })
        type("授权码", "AUTH2025")
        tap("登录", exact = true, last = true)
        assertTrue(idleUntil { UserCache.loadCurrentUser() != null })
        assertEquals("AUTH2025", UserCache.loadCurrentUser()!!.authCode)
        val main = mineTab().get()
        tap("授权码管理")
        assertEquals("请使用主账号管理授权码!", toast())
        tap(user("lifetime@example.com").get("nickname").asString)
        assertEquals("请使用主账号查看与修改用户信息!", toast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun settingsSwitchPersists() {
        val main = mineTab().get()
        tap("设置")
        val before = BaseConfigCache.isFirstShowHistory()
        follow(main, SettingActivity::class.java)
        assertTrue(idleUntil { shows("首页优先显示历史") })
        AppDriver.toggle("首页优先显示历史")
        assertEquals(!before, BaseConfigCache.isFirstShowHistory())
        Robolectric.buildActivity(SettingActivity::class.java).setup()
        assertEquals(!before, BaseConfigCache.isFirstShowHistory())
    }

    @Test
    fun logoutFromTheProfile() {
        logIn("vip@example.com")
        val main = mineTab()
        tap(user("vip@example.com").get("nickname").asString)
        val next = shadowOf(main.get()).nextStartedActivity
        assertEquals(UserInfoActivity::class.java.name, next?.component?.className)
        val info = Robolectric.buildActivity(UserInfoActivity::class.java, next).setup()
        assertTrue(idleUntil { shows("退出登录") })
        tap("退出登录")
        tap("继续退出")
        assertTrue(idleUntil { info.get().isFinishing })
        info.pause().stop().destroy()
        assertNull(UserCache.loadCurrentUser())
        main.pause().resume()
        assertTrue(idleUntil { shows("任务中心") && !shows(user("vip@example.com").get("nickname").asString) })
    }

    @Test
    fun readingOnOffersAdFreeTimeThatNoVideoWithoutFillGrants() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(idleUntil { shows("漫画") })
        tap("漫画")
        assertTrue(idleUntil { shows("推荐") })
        tap("推荐")
        val comic = AppDriver.server.data().getAsJsonArray("fanqieComics")[0].asJsonObject
        assertTrue(idleUntil { shows(comic.get("title").asString) })
        tap(comic.get("title").asString)
        val detail = followAny(main)
        assertTrue(idleUntil { shows("第1话") })
        tap("第1话")
        val reader = followAny(detail) as ComicsReadActivity
        val list = reader.findViewById<RecyclerView>(R.id.recyclerView)!!
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) > 1 })
        assertFalse(shows("免广告福利"))
        // Reading on brings the ad-reward dialog; closing it skips the ad, and the native ad pop-up
        // with no fill leaves the reward float.
        list.scrollBy(0, 100000)
        assertTrue(idleUntil { shows("免广告福利") })
        tap("关闭")
        assertTrue(idleUntil { shows("领取追番福利") && !shows("免广告福利") })
        tap("领取追番福利")
        // The reward video has no fill either: the float is gone and no ad-free time is granted.
        idleUntil(1000) { false }
        assertFalse(shows("领取追番福利"))
        assertFalse(AdRewardCache.isAdFree())
        // Within the skip's cooldown the next chapter brings the dialog locked: back keeps it open.
        assertTrue(idleUntil { list.scrollBy(0, 100000); shows("免广告福利") })
        val dialog = ShadowDialog.getLatestDialog()
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals("观看广告后即可继续", toast())
        assertTrue(dialog.isShowing)
        tap("观看广告")
        assertTrue(idleUntil { !shows("免广告福利") })
        assertFalse(AdRewardCache.isAdFree())
    }

    @Test
    fun changeEmailFromTheTaskCenterCostsPoints() {
        taskCenter("lifetime@example.com")
        assertTrue(idleUntil { shows("修改邮箱") })
        tap("修改邮箱")
        assertTrue(idleUntil { shows("确认修改") })
        type("邮箱", "renamed@example.com")
        type("验证码", "pass1234")
        val user = user("lifetime@example.com")
        tap("确认修改")
        assertTrue(idleUntil { toast() == "修改成功" })
        assertEquals("renamed@example.com", user.get("email").asString)
        assertEquals(11000, user.get("score").asInt)
        assertEquals("renamed@example.com", UserCache.loadCurrentUser()!!.email)
        assertEquals(11000, UserCache.loadCurrentUser()!!.score)
    }

    @Test
    fun uploadAnAvatarFromTheProfile() {
        val info = profile("vip@example.com")
        AppDriver.tapIcon("头像")
        assertTrue(idleUntil { shows("上传头像") })
        tap("上传头像")
        val pick = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture())))
        val (crop, request) = forResult(info)
        assertTrue(crop is UCropActivity)
        shadowOf(info).receiveResult(request, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        val uploads = AppDriver.server.data().getAsJsonArray("uploads")
        assertTrue(idleUntil { toast() == "上传成功" })
        val key = uploads.single().asJsonObject.get("key").asString
        assertTrue(user("vip@example.com").get("avatar").asString.endsWith(key))
        assertEquals(user("vip@example.com").get("avatar").asString, UserCache.loadCurrentUser()!!.avatar)
    }

    @Test
    fun paidUserChoosesATheme() {
        user("free@example.com").addProperty("expire", "2030-06-01 00:00:00")
        logIn("free@example.com")
        val main = mineTab().get()
        tap("设置")
        val settings = follow(main, SettingActivity::class.java)
        assertTrue(idleUntil { shows("主题") })
        tap("主题")
        assertTrue(idleUntil { shows("酷安绿") })
        tap("酷安绿")
        assertEquals(2, ThemeCache.getThemeIndex())
        val colour = TypedValue().also { Utils.getApp().theme.resolveAttribute(R.attr.colorMain, it, true) }.data
        assertEquals(Utils.getApp().getColor(R.color.colorToolbar_green), colour)
        assertTrue(settings.isFinishing)
        // The settings screen and the main screen under it start again in the new theme.
        val again = shadowOf(settings).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, again.component?.className)
        assertTrue(shadowOf(settings).nextStartedActivity.getBooleanExtra("toSetting", false))
        Robolectric.buildActivity(SettingActivity::class.java, again).setup()
        assertTrue(idleUntil { shows("酷安绿") })
    }

    @Test
    fun paidUserChoosesALauncherIcon() {
        user("free@example.com").addProperty("expire", "2030-06-01 00:00:00")
        logIn("free@example.com")
        val main = mineTab().get()
        tap("设置")
        follow(main, SettingActivity::class.java)
        assertTrue(idleUntil { shows("桌面图标") })
        tap("桌面图标")
        assertTrue(idleUntil { shows("2号") })
        tap("2号")
        val pm = RuntimeEnvironment.getApplication().packageManager
        fun state(name: String) = pm.getComponentEnabledSetting(ComponentName(RuntimeEnvironment.getApplication(), name))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("info.zalbebex.pro.start.sp3"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("info.zalbebex.pro.start.SplashActivity1"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("info.zalbebex.pro.start.sp2"))
        assertEquals(2, LogoCache.getLogo())
    }

    @Test
    fun retrievePasswordSendsTheMail() {
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        tap("忘记密码")
        assertTrue(idleUntil { shows("找回密码") })
        AppDriver.typeAt(2, "nobody@example.com") // the dialog's field, after the form's two
        tap("确认", exact = true)
        assertTrue(idleUntil { toast() == "该邮箱未注册" })
        tap("忘记密码")
        assertTrue(idleUntil { shows("找回密码") })
        AppDriver.typeAt(2, "vip@example.com")
        tap("确认", exact = true)
        assertTrue(idleUntil { toast() == "发送成功, 请到邮箱/垃圾箱中查看!" })
    }

    @Test
    fun aboutOpensTheQqGroupAndTheWebsite() {
        val main = mineTab().get()
        tap("关于")
        val about = follow(main, AboutActivity::class.java)
        assertTrue(idleUntil { shows("加入QQ群") })
        tap("加入QQ群")
        assertEquals("mqqopensdkapi", shadowOf(about).nextStartedActivity?.data?.scheme)
        tap("官方网站")
        assertEquals(ApiUtils.WEBSITE_URL, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data?.toString())
    }

    @Test
    fun updateCheckComparesTheServedVersion() {
        val main = mineTab().get()
        tap("设置")
        follow(main, SettingActivity::class.java)
        assertTrue(idleUntil { shows("检查更新") })
        tap("检查更新")
        assertTrue(idleUntil { toast() == "已是最新版本!" })
        AppDriver.server.data().getAsJsonObject("version").apply { addProperty("versionCode", 280); addProperty("versionName", "2.8.0") }
        tap("检查更新")
        assertTrue(idleUntil { shows("有更新 v2.8.0") })
    }

    @Test
    fun changeNicknameFromTheProfile() {
        profile("vip@example.com")
        tap("昵称")
        assertTrue(idleUntil { shows("修改昵称") })
        type("昵称", "改名漫友")
        tap("确认修改")
        assertTrue(idleUntil { toast() == "修改成功" })
        assertEquals("改名漫友", user("vip@example.com").get("nickname").asString)
        assertEquals("改名漫友", UserCache.loadCurrentUser()!!.nickname)
        assertTrue(shows("改名漫友"))
    }

    @Test
    fun changeSignatureFromTheProfile() {
        profile("vip@example.com")
        tap("个性签名")
        assertTrue(idleUntil { shows("修改个签") })
        type("个性签名", "每天追一集")
        tap("确认修改")
        assertTrue(idleUntil { toast() == "修改成功" })
        assertEquals("每天追一集", user("vip@example.com").get("sign").asString)
        assertEquals("每天追一集", UserCache.loadCurrentUser()!!.sign)
    }

    @Test
    fun changePasswordFromTheProfileChecksTheOldOne() {
        profile("vip@example.com")
        tap("邮箱")
        assertTrue(idleUntil { shows("修改密码") })
        type("旧密码", "wrong999")
        type("新密码", "newpass99")
        tap("确认修改")
        assertTrue(idleUntil { toast() == "原密码错误" })
        tap("邮箱")
        assertTrue(idleUntil { shows("修改密码") })
        type("旧密码", "pass1234")
        type("新密码", "newpass99")
        tap("确认修改")
        assertTrue(idleUntil { toast() == "修改成功" })
        assertEquals("newpass99", user("vip@example.com").get("password").asString)
    }

    @Test
    fun animatedAvatarIsPaidWithPoints() {
        profile("lifetime@example.com")
        // The animated avatars load beside the profile; until they are there, the choice says so.
        assertTrue((1..5).any {
            AppDriver.tapIcon("头像")
            assertTrue(idleUntil { shows("上传头像") })
            tap("动态头像", exact = true)
            idleUntil(2000) { shows("选择动态头像") }
        })
        val grid = android.view.WindowManagerGlobal.getInstance().windowViews.reversed()
            .firstNotNullOf { findRecycler(it) }
        assertTrue(idleUntil { grid.findViewHolderForAdapterPosition(1) != null })
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(idleUntil { shows("继续") })
        tap("继续")
        val gif = AppDriver.server.data().getAsJsonArray("gifAvatars")[1].asJsonObject.get("url").asString
        assertTrue(idleUntil { toast() == "上传成功, 积分-5000" })
        assertEquals(gif, user("lifetime@example.com").get("avatar").asString)
        assertEquals(7000, user("lifetime@example.com").get("score").asInt)
        assertEquals(7000, UserCache.loadCurrentUser()!!.score)
    }

    @Test
    fun uidDialogCopiesTheUid() {
        profile("vip@example.com")
        val uid = user("vip@example.com").get("uid").asString
        assertTrue(idleUntil { shows("UID: $uid") })
        tap("UID: $uid")
        assertTrue(idleUntil { shows("是您账号的UID") })
        tap("复制UID")
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        assertEquals(uid, clipboard.primaryClip?.getItemAt(0)?.text?.toString())
    }

    @Test
    fun pointsCodeIssuedToTheUserAddsItsPoints() {
        AppDriver.server.data().getAsJsonArray("scoreCodes").add(JsonObject().apply {
            addProperty("code", "PTS20"); addProperty("owner", 10002); addProperty("add", 20); addProperty("used", false)
        })
        taskCenter("vip@example.com")
        assertTrue(idleUntil { shows("积分码兑换") })
        tap("积分码兑换")
        assertTrue(idleUntil { shows("确认兑换") })
        type("积分码", "PTS20")
        tap("确认兑换")
        assertTrue(idleUntil { toast() == "兑换成功, 获取到20积分!" })
        assertEquals(320, user("vip@example.com").get("score").asInt)
        assertEquals(320, UserCache.loadCurrentUser()!!.score)
    }

    @Test
    fun pointsBuyCollectionRoomButNoMemberDays() {
        taskCenter("lifetime@example.com")
        assertTrue(idleUntil { shows("收藏夹容量 +50") })
        val max = user("lifetime@example.com").get("collectionMax").asInt
        tap("收藏夹容量 +50")
        tap("确认兑换", exact = true)
        assertTrue(idleUntil { toast() == "兑换成功!" })
        assertEquals(max + 50, user("lifetime@example.com").get("collectionMax").asInt)
        assertEquals(11000, user("lifetime@example.com").get("score").asInt)
        assertEquals(11000, UserCache.loadCurrentUser()!!.score)
        // Member days are not sold for points: the server keeps both the points and the expiry.
        tap("1天会员")
        tap("确认兑换", exact = true)
        idleUntil(2000) { false }
        assertEquals(11000, user("lifetime@example.com").get("score").asInt)
        assertEquals("2100-01-01 00:00:00", user("lifetime@example.com").get("expire").asString)
    }

    @Test
    fun vipPromotionShowsToNonMembersAndLeadsToThePayPage() {
        val discount = AppDriver.server.data().getAsJsonObject("discount").apply { addProperty("id", "spring") }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(idleUntil { shows(discount.get("title").asString) })
        tap("不再提醒")
        assertFalse(SettingCache.getSettingFlag("spring"))
        tap("立即开通")
        assertEquals(PayActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    @Test
    fun clearingCachesDeletesTheVideoCache() {
        val video = File(Utils.getAppCacheDir(), "exo/part.bin").apply { parentFile!!.mkdirs(); writeText("x") }
        val main = mineTab().get()
        tap("设置")
        follow(main, SettingActivity::class.java)
        assertTrue(idleUntil { shows("清除缓存") })
        tap("清除缓存")
        assertTrue(idleUntil { shows("清理视频与apk") })
        tap("清理视频与apk")
        assertTrue(idleUntil { toast() == "清理成功!" })
        assertFalse(video.exists())
    }

    @Test
    fun qqNumberMakesTheQqMail() {
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        tap("没有账号? 去注册")
        tap("使用QQ邮箱")
        assertTrue(idleUntil { shows("输入QQ号") })
        type("qq号", "12345678")
        tap("确认", exact = true)
        type("昵称", "企鹅漫友")
        type("密码", "secret99")
        tap("注册", exact = true)
        assertTrue(idleUntil { UserCache.loadCurrentUser() != null })
        assertEquals("12345678@qq.com", user("12345678@qq.com").get("email").asString)
    }

    @Test
    fun mineHeaderBackgroundIsPickedAndCropped() {
        logIn("vip@example.com")
        val main = mineTab().get()
        AppDriver.tapBareIn(user("vip@example.com").get("nickname").asString) // the header's bare switch button
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture())))
        val (crop, request) = forResult(main)
        shadowOf(main).receiveResult(request, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        val path = UserCache.getBackgroundPath()
        assertTrue(path!!.contains("bg_") && File(path).length() > 0)
    }

    @Test
    fun alipayTransferAsksForTheRemarkFirst() {
        logIn("free@example.com")
        val main = mineTab().get()
        tap("会员")
        follow(main, PayActivity::class.java)
        assertTrue(idleUntil { shows("永久会员") })
        tap("永久会员")
        assertTrue(idleUntil { shows("支付宝转账") })
        tap("支付宝转账")
        val uid = user("free@example.com").get("uid").asString
        assertTrue(idleUntil { shows("备注您的UID: $uid") })
        tap("跳转激活")
        assertEquals("请先查看并勾选备注方式！", toast())
        tap("我已查看备注方式")
        tap("跳转激活")
        // The seed configures no Alipay account: nothing opens, nothing is paid.
        assertEquals("收款账号未配置", toast())
        assertFalse(UserCache.isVipActive())
    }

    @Test
    fun buyingPointsWithAlipayLeavesThemAsTheServerHasThem() {
        taskCenter("vip@example.com")
        assertTrue(idleUntil { shows("赞助") })
        tap("赞助")
        assertTrue(idleUntil { shows("请输入捐赠金额") })
        type("金额", "5")
        tap("确认", exact = true)
        val orders = AppDriver.server.data().getAsJsonArray("orders")
        assertTrue(idleUntil { orders.size() == 1 })
        assertEquals(5, orders[0].asJsonObject.get("amount").asInt)
        idleUntil(2000) { false }
        assertFalse(orders[0].asJsonObject.get("paid").asBoolean)
        assertEquals(300, user("vip@example.com").get("score").asInt)
        assertEquals(300, UserCache.loadCurrentUser()!!.score)
    }

    @Test
    fun bindingTheMiniProgramNeedsWeChat() {
        taskCenter("vip@example.com")
        assertTrue(idleUntil { shows("绑定小程序") })
        tap("绑定小程序")
        assertEquals("未安装微信APP", toast())
    }

    @Test
    fun benefitsPageKeepsMemberItemsForMembers() {
        AppDriver.server.data().getAsJsonArray("mineItems").add(JsonObject().apply {
            addProperty("title", "会员福利"); addProperty("url", "/member"); addProperty("type", "WEB"); addProperty("vip", 1)
        })
        logIn("free@example.com")
        val main = mineTab().get()
        tap("福利优惠")
        val coupons = follow(main, CouponActivity::class.java)
        assertTrue(idleUntil { shows("会员福利") && shows("使用帮助") })
        tap("会员福利")
        assertEquals("该功能需激活会员后使用~", toast())
        assertNull(shadowOf(coupons).nextStartedActivity)
        tap("使用帮助")
        val web = shadowOf(coupons).nextStartedActivity
        assertEquals(AgentWebActivity2::class.java.name, web?.component?.className)
        assertEquals("/agreement", web.getStringExtra("url"))
    }

    @Test
    fun activationCodeIssuedToTheUserAddsItsDays() {
        // Issued by the test only: the server issues no codes itself.
        AppDriver.server.data().getAsJsonArray("activationCodes").add(JsonObject().apply {
            addProperty("code", "MINE30"); addProperty("owner", 10004); addProperty("days", 30); addProperty("used", false)
        })
        logIn("free@example.com")
        mineTab()
        tap("激活码", exact = true)
        assertTrue(idleUntil { shows("请粘贴上激活码") })
        type("请粘贴上激活码", "MINE30")
        tap("使用", exact = true)
        assertTrue(idleUntil { UserCache.isVipActive() })
        val expire = user("free@example.com").get("expire").asString
        assertEquals(expire, UserCache.loadCurrentUser()!!.expire)
        assertTrue(idleUntil { shows(expire.substring(0, 10) + " 到期") })
    }

    @Test
    fun taskMenuLeadsToItsScreens() {
        logIn("lifetime@example.com")
        val main = mineTab().get()
        tap("任务中心")
        val task = follow(main, TaskActivity::class.java)
        assertTrue(idleUntil { shows("进度条图标") })
        for ((row, screen) in listOf("积分排行" to "ScoreRankingActivity", "分享" to "ShareActivity",
                "授权码" to "AuthCodeActivity", "进度条图标" to "SeekBarThumbActivity")) {
            tap(row, last = true) // the task screen's row, not the Mine tab's under it
            assertEquals(screen, shadowOf(task).nextStartedActivity?.component?.className?.substringAfterLast('.'))
        }
        tap("点击广告")
        assertEquals("请点击页面内广告获取", toast())
        tap("动态头像")
        assertTrue(toast()!!.contains("发送'动态头像'"))
    }
}
