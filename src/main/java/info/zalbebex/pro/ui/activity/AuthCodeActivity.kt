/*
 * Hosts AuthCodeScreen in Compose: back finishes the activity, and the screen's loading requests
 * go to the base activity's showLoading and hideLoading2.
 */
package info.zalbebex.pro.ui.activity

import android.os.Bundle
import androidx.compose.runtime.Composable
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.ui.compose.AuthCodeScreen

class AuthCodeActivity : DiBaseActivity() {

    /**
     * These lifecycle hooks are empty because the screen does its work through its callbacks.
     */
    override fun initViews(savedInstanceState: Bundle?) { }
    override fun initData(savedInstanceState: Bundle?) { }
    override fun afterCreate() { }

    @Composable
    override fun ContentComposable() {
        super.ContentComposable()
        AuthCodeScreen(
            onBack = { finish() },
            onShowLoading = { message -> showLoading(message) },
            onDismissLoading = { hideLoading2() }
        )
    }
}
