/*
 * Shows the short-video main screen for a content type and title taken from the launching intent.
 * The screen shares one activity-scoped view model with this activity.
 */
package info.zalbebex.pro.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.ui.compose.ShortTvMainScreen
import info.zalbebex.pro.ui.compose.model.ShortTvViewModel

class ShortTvActivity : DiBaseActivity() {

    /**
     * Created lazily by viewModels(), so it survives configuration changes and the same instance
     * goes to the screen on each recomposition.
     */
    private val viewModel: ShortTvViewModel by viewModels()


    @Composable
    override fun ContentComposable() {
        super.ContentComposable()
        val type = intent.getStringExtra("type") ?: "tv"
        val title = intent.getStringExtra("title") ?: "短剧"

        // Runs on every recomposition of this content, so the type is pushed to the view model
        // again each time; a missing "type" extra becomes "tv".
        viewModel.updateType(type)

        ShortTvMainScreen(
            type = type,
            title = title,
            viewModel = viewModel,
            onBackClick = { finish() }
        )
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun afterCreate() {
    }

}
