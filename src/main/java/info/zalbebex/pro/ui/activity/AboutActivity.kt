/*
 * Hosts the about screen in Compose: back closes the activity, the group entry starts a QQ deep
 * link built from a key, and the auth entry passes the website URL to
 * UIHelper.openFileWithMimeType.
 */
package info.zalbebex.pro.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.runtime.Composable
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.ui.compose.AboutScreen
import info.zalbebex.pro.util.ApiUtils
import info.zalbebex.pro.util.ToastComponent
import info.zalbebex.pro.util.UIHelper

class AboutActivity : DiBaseActivity() {

    // 通过 QQ 客户端打开加群页面
    private fun openQqLink(key: String) {
        val intent = Intent()
        // The intent names no action or component, so Android resolves it only by the custom URI
        // scheme; the key is appended after k%3D inside the percent-encoded url parameter.
        intent.data =
            Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        // If no installed app handles the scheme, startActivity throws; the catch logs it and
        // shows an error toast instead of crashing.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastComponent.showError("打开QQ失败, 请检查是否安装或QQ版本太低!")
        }
    }

    @Composable
    override fun ContentComposable() {
        super.ContentComposable()
        AboutScreen(
            onBackClick = { finish() },
            onQqGroupClick = {
                openQqLink("QQ_GROUP_KEY_PLACEHOLDER")
            },
            onShowAuth = {
                UIHelper.openFileWithMimeType(ApiUtils.WEBSITE_URL, "打开失败!")
            }
        )
    }

    override fun initViews(savedInstanceState: Bundle?) { }
    override fun initData(savedInstanceState: Bundle?) { }
    override fun afterCreate() { }
}
