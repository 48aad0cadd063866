/*
 * A fragment that stores its "type" argument in onCreate and returns a ComposeView with empty
 * content.
 */
package info.zalbebex.pro.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.ComposeView
import com.privenix.core.base.BaseFragment

class HomeChildFragment : BaseFragment() {

    companion object {}
    private var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty turns a missing arguments bundle or a missing "type" key into an empty string,
        // so type is never null.
        type = arguments?.getString("type").orEmpty()
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun getContentView(): View {
        val composeView = ComposeView(requireContext())
        composeView.setContent {
        }
        return composeView
    }

    override fun initView(container: View) {
    }

    override fun getLayoutId() = 0

    override fun loadData() {
    }

}
