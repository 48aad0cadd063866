/*
 * A lazily loaded fragment whose content is a themed ComposeView built in getContentView; its
 * data, view, refresh and load hooks are empty, so the composed view is all it provides.
 */
package info.zalbebex.pro.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.privenix.core.base.BaseLazyFragment
import info.zalbebex.pro.ui.theme.ZalbebexTheme

class CategoryFragment : BaseLazyFragment() {
    companion object {}

    override fun initData(savedInstanceState: Bundle?) {
    }

    fun onRefresh() {}

    override fun getContentView(): View {
        val composeView = ComposeView(requireContext())
        // Ties disposal of the composition to the destruction of the view tree's lifecycle owner
        // rather than to the view leaving the window.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent {
            ZalbebexTheme {
                // The "type" argument is read but not used yet.
                arguments?.getString("type")
            }
        }
        return composeView
    }

    override fun initView(container: View?) {}

    override fun getLayoutId() = 0

    override fun loadData() {}

}
