/*
 * Shows the score ranking screen and opens it on the tab index passed in the launching intent.
 */
package info.zalbebex.pro.ui.activity

import android.os.Bundle
import androidx.compose.runtime.Composable
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.ui.compose.ScoreRankingScreen

class ScoreRankingActivity : DiBaseActivity() {

    @Composable
    override fun ContentComposable() {
        super.ContentComposable()
        // Reads the "current" extra as the starting tab; when the extra is absent the index falls
        // back to 0.
        val current = intent.getIntExtra("current", 0)

        ScoreRankingScreen(
            initialTab = current,
            onBack = { finish() }
        )
    }

    override fun initData(savedInstanceState: Bundle?) {}
    override fun initViews(savedInstanceState: Bundle?) {}

    override fun afterCreate() {
    }
}
