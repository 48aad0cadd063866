/*
 * Hosts the ranking screen in Compose and closes itself from the screen's back callback. It also
 * listens on the event bus for posts tagged "LOAD_AD_ERROR" and answers each one by requesting an
 * interstitial ad.
 */
package info.zalbebex.pro.ui.activity

import android.os.Bundle
import androidx.compose.runtime.Composable
import com.privenix.core.eventbus.Subscriber
import com.privenix.core.eventbus.ThreadMode
import info.zalbebex.pro.Constants
import info.zalbebex.pro.R
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.ui.compose.RankingScreen
import info.zalbebex.pro.util.TxAdUtils

class RankingActivity : DiBaseActivity() {
    @Composable
    override fun ContentComposable() {
        super.ContentComposable()
        // On back, overridePendingTransition runs right after finish so the closing transition
        // uses these two animations instead of the default ones.
        RankingScreen(
            onBackClick = {
                finish()
                overridePendingTransition(R.anim.anim_keep, R.anim.pop_fade_out)
            }
        )
    }

    override fun initData(savedInstanceState: Bundle?) {}
    override fun initViews(savedInstanceState: Bundle?) {}
    override fun afterCreate() {}

    /**
     * Called on the main thread for each post with this tag; the message itself is ignored and no
     * listener is passed to the ad load.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "LOAD_AD_ERROR")
    fun loadAdError(msg: String?) {
        TxAdUtils.loadInterstitialAd(this, Constants.slotKeyS, null)
    }
}
