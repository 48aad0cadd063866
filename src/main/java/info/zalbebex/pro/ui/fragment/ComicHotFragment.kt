/*
 * Shows ComicHotScreen inside the app theme, backed by a ComicHotViewModel scoped to the host
 * activity; loadData starts a first, non-refresh load for the current keyword only when the view
 * model's cache for that keyword is missing or empty.
 */
package info.zalbebex.pro.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import com.privenix.core.base.BaseLazyFragment
import info.zalbebex.pro.ui.compose.ComicHotScreen
import info.zalbebex.pro.ui.compose.viewmodel.ComicHotViewModel
import info.zalbebex.pro.ui.theme.ZalbebexTheme

class ComicHotFragment : BaseLazyFragment() {

    private val viewModel by lazy {
        // Activity scope shares one view model and its cached items across fragments of the same
        // activity; requireActivity throws if this is first accessed while the fragment is
        // detached.
        ViewModelProvider(requireActivity()).get(ComicHotViewModel::class.java)
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    fun onRefresh() {}

    override fun showEmpty(bundle: String?) {

    }

    override fun showError(bundle: String?) {}

    override fun getContentView(): View {
        val composeView = ComposeView(requireContext())
        composeView.consumeWindowInsets = false
        composeView.setContent {
            ZalbebexTheme {
                ComicHotScreen(model = viewModel)
            }
        }
        return composeView
    }

    override fun initView(container: View?) {}

    override fun getLayoutId() = 0

    override fun loadData() {
        // Load the current mode only when nothing is cached for it yet.
        val data = viewModel.itemsByKeyword[viewModel.currentKeyword()]
        // Null (never loaded) and empty both count as uncached, so a keyword whose last load
        // returned nothing is requested again on each call.
        if (data.isNullOrEmpty()) {
            viewModel.loadData(
                keyword = viewModel.currentKeyword(),
                isLoadMore = false,
                isRefresh = false
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
