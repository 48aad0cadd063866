package info.zalbebex.pro

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.widget.TextView
import com.google.gson.JsonObject
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.AppDriver.type
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.ui.activity.AdSettingActivity
import info.zalbebex.pro.ui.activity.AuthCodeActivity
import info.zalbebex.pro.ui.activity.LoginActivity
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.ui.activity.PayActivity
import info.zalbebex.pro.ui.activity.SettingActivity
import info.zalbebex.pro.ui.activity.TaskActivity
import info.zalbebex.pro.ui.activity.UserInfoActivity
import info.zalbebex.pro.util.cache.BaseConfigCache
import info.zalbebex.pro.util.cache.UserCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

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
        logIn("free@example.com")
        val main = mineTab().get()
        tap("任务中心")
        follow(main, TaskActivity::class.java)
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
        assertEquals(AdSettingActivity::class.java.name, shadowOf(settings).nextStartedActivity?.component?.className)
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
}
