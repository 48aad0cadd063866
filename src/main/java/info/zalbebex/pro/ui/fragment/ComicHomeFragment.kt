/*
 * A fragment that returns a ComposeView with empty content from getContentView, leaving every
 * other hook blank.
 */
package info.zalbebex.pro.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.ui.platform.ComposeView
import com.privenix.core.base.BaseFragment

class ComicHomeFragment : BaseFragment() {

    override fun getContentView(): View {
        val composeView = ComposeView(requireContext())
        // With false, window insets reaching this view are still passed on to its sibling views
        // instead of being consumed here.
        composeView.consumeWindowInsets = false
        composeView.setContent {
        }
        return composeView
    }

    override fun initView(container: View) {}

    override fun getLayoutId() = 0

    override fun loadData() {}

    override fun initData(savedInstanceState: Bundle?) {

    }

}
