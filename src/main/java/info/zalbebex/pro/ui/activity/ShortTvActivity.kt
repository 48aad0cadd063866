package info.zalbebex.pro.ui.activity

import android.os.Bundle
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.ui.compose.ShortTvMainScreen
import info.zalbebex.pro.ui.compose.model.ShortTvViewModel

class ShortTvActivity : DiBaseActivity() {

    /**
     * viewModels() ties this model to the activity, so it survives configuration changes.
     */
    private val viewModel: ShortTvViewModel by viewModels()


    @Composable
    override fun ContentComposable() {
        super.ContentComposable()
        // If the extra is missing, title falls back to "短剧".
        val type = viewModel.type
        val title = intent.getStringExtra("title") ?: "短剧"

        ShortTvMainScreen(
            type = type,
            title = title,
            viewModel = viewModel,
            onBackClick = { finish() }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The opener's source type (else "tv") and page address, set once before the screen composes.
        viewModel.type = intent.getStringExtra("type") ?: "tv"
        viewModel.url = intent.getStringExtra("url") ?: ""
        super.onCreate(savedInstanceState)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews(savedInstanceState: Bundle?) {
    }

    override fun afterCreate() {
    }

}
