package info.zalbebex.pro

import android.app.DownloadManager
import android.content.Intent
import android.os.Environment
import android.widget.TextView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import info.zalbebex.pro.AppDriver.idleUntil
import info.zalbebex.pro.AppDriver.shows
import info.zalbebex.pro.AppDriver.tap
import info.zalbebex.pro.http.LoginHttp
import info.zalbebex.pro.ui.activity.AuthCodeActivity
import info.zalbebex.pro.ui.activity.MainActivity
import info.zalbebex.pro.ui.activity.SettingActivity
import info.zalbebex.pro.ui.activity.TaskActivity
import info.zalbebex.pro.util.cache.ThemeCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The shared helpers: the auth code screen, dialogs, WeChat without the app, the in-app update
 * with its install, the Glide loader.
 */
@RunWith(RobolectricTestRunner::class)
class LibTest {

    @Before
    fun server() {
        AppDriver.server.reset()
    }

    /**
     * Closes the screens a test opened and lets their last frames run; otherwise the next test's
     * Compose screen may never get a frame.
     */
    @After
    fun close() {
        AppDriver.closeAll()
        idleUntil(500) { false }
    }

    private fun codes() = AppDriver.server.data().getAsJsonArray("authCodes").map { it.asJsonObject }

    private fun lastToast(): String =
        ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** Logs in, opens Mine and taps the auth code row; returns the auth code screen. */
    private fun openAuthCodes(email: String): AuthCodeActivity {
        LoginHttp.login(email, "pass1234").blockingFirst()
        return fromMine("授权码管理", AuthCodeActivity::class.java)
    }

    /** Opens Mine, taps [row] and follows the started screen. */
    private fun <T : android.app.Activity> fromMine(row: String, screen: Class<T>): T {
        val main = AppDriver.open(Robolectric.buildActivity(MainActivity::class.java))
        assertTrue(idleUntil { shows("我的") })
        tap("我的")
        assertTrue(idleUntil { shows(row) })
        tap(row)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(screen.name, next.component!!.className)
        return AppDriver.open(Robolectric.buildActivity(screen, next))
    }

    @Test
    fun authCodeScreenListsTheUsersCodes() {
        openAuthCodes("lifetime@example.com")
        val own = codes().first { it.get("owner").asInt == 10001 }.get("code").asString
        assertTrue(idleUntil { shows(own) })
        assertTrue(shows("待使用"))
    }

    @Test
    fun generatingACodeAddsTheServersNewCode() {
        openAuthCodes("lifetime@example.com")
        assertTrue(idleUntil { shows("自动生成") })
        val before = codes().size
        tap("自动生成")
        assertTrue(idleUntil { shows("确定生成授权码吗?") })
        tap("确定")
        assertTrue(idleUntil { shows("这将会生成5条") })
        tap("确定")
        assertTrue(idleUntil { codes().size == before + 1 })
        val created = codes().first().get("code").asString
        assertTrue(idleUntil { shows(created) })
    }

    @Test
    fun generatingWithTooFewPointsSendsNothing() {
        openAuthCodes("vip@example.com")
        assertTrue(idleUntil { shows("自动生成") })
        val before = codes().size
        tap("自动生成")
        assertTrue(idleUntil { shows("确定生成授权码吗?") })
        tap("确定")
        assertTrue(idleUntil { shows("这将会生成5条") })
        tap("确定")
        assertTrue(idleUntil { ShadowToast.getLatestToast() != null && lastToast() == "您的积分不足！" })
        assertEquals(before, codes().size)
    }

    @Test
    fun resettingAUsedCodeFreesItOnTheServer() {
        val code = codes().first { it.get("owner").asInt == 10001 }
        code.addProperty("used", true)
        code.addProperty("loginTime", "2025-02-01 10:00:00")
        openAuthCodes("lifetime@example.com")
        assertTrue(idleUntil { shows("不可用") })
        tap("重置")
        assertTrue(idleUntil { shows("刚生成的授权码，是否要开启使用时间？") })
        tap("确定")
        assertTrue(idleUntil { !code.get("used").asBoolean })
        assertTrue(idleUntil { shows("待使用") && !shows("不可用") })
    }

    @Test
    fun singleChoiceDialogHandsThePickedItemToItsCallback() {
        val settings = fromMine("设置", SettingActivity::class.java)
        assertTrue(idleUntil { shows("深色模式") })
        tap("深色模式")
        assertTrue(idleUntil { shows("夜间模式") && shows("跟随系统") })
        tap("跟随系统")
        assertEquals(2, ThemeCache.getDarkModePosition())
        // The screen restarts itself to take on the theme.
        assertEquals(SettingActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun miniProgramWithoutWeChatSaysItIsNotInstalled() {
        LoginHttp.login("vip@example.com", "pass1234").blockingFirst()
        fromMine("任务中心", TaskActivity::class.java)
        assertTrue(idleUntil { shows("绑定小程序") })
        tap("绑定小程序")
        assertEquals("未安装微信APP", lastToast())
    }

    @Test
    fun inAppUpdateDownloadsTheApkAndInstallsItWhenDone() {
        // As on a device, the public Download folder lies inside external storage (FileProvider's
        // root); FileProvider's static cache may hold an earlier test's folders.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val version = AppDriver.server.data().getAsJsonObject("version")
        version.addProperty("versionCode", 276)
        version.addProperty("webAddress", AppDriver.server.url() + "/apk/new.apk")
        val splash = AppDriver.open(Robolectric.buildActivity(info.zalbebex.pro.start.SplashActivity1::class.java))
        assertTrue(idleUntil { shows("同意协议并继续") })
        tap("同意协议并继续")
        assertTrue(idleUntil { splash.isFinishing })
        AppDriver.open(Robolectric.buildActivity(MainActivity::class.java, Intent(shadowOf(splash).nextStartedActivity)))
        assertTrue(idleUntil { shows("有更新 v" + version.get("versionName").asString) })
        tap("备用更新")
        assertTrue(idleUntil { shows("是否在应用内更新？") })
        tap("确定")

        val app = RuntimeEnvironment.getApplication()
        val (id, uri) = app.getSystemService(DownloadManager::class.java)!!.query(DownloadManager.Query()).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) to it.getString(it.getColumnIndex(DownloadManager.COLUMN_URI))
        }
        assertEquals(version.get("webAddress").asString, uri)
        // The download finishes: the file is there and DownloadManager says so.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "new.apk")
            .apply { parentFile!!.mkdirs() }.writeText("apk")
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        idleUntil(500) { false }
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("info.zalbebex.pro.fileprovider", install.data!!.authority)
    }

    @Test
    fun glideImageLoadsCarryTheImageHostsReferer() {
        // MyApplication has put the OkHttp loader into Glide; the host refuses requests without
        // its own Referer, which only MwaiSecureImageInterceptor adds.
        val url = AppDriver.server.url() + "/mwai/page.jpg"
        val app = RuntimeEnvironment.getApplication()
        val file = Executors.newSingleThreadExecutor().submit<File> {
            Glide.with(app).downloadOnly().load(url).submit().get(10, TimeUnit.SECONDS)
        }.get(15, TimeUnit.SECONDS)
        assertEquals("page for " + AppDriver.server.url() + "/", file.readText())
    }

    @Test
    fun anotherDownloadFinishingInstallsNothing() {
        info.zalbebex.pro.util.AppUpdater.downloadApk(AppDriver.server.url() + "/apk/new.apk")
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 99L))
        idleUntil(300) { false }
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
