/*
 * A fragment that supplies a ComposeView with an empty composition as its content; getLayoutId
 * returns 0 and the remaining hooks do nothing.
 */
package info.zalbebex.pro.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.privenix.core.base.BaseFragment

class CategoryParentFragment : BaseFragment() {
    override fun getContentView(): View {
        val composeView = ComposeView(requireContext())
        // Keeps this view from acting as a nested-scrolling child, so scrolling inside it is not
        // dispatched to scrolling ancestor views.
        composeView.setNestedScrollingEnabled(false)
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent {
        }
        return composeView
    }

    override fun initView(container: View?) {}

    override fun getLayoutId() = 0

    override fun loadData() {}

    override fun initData(savedInstanceState: Bundle?) {}

}
