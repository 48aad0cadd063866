/*
 * A fragment that builds its view directly in onCreateView instead of through getContentView,
 * returning a ComposeView whose content is a shared composable lambda.
 */
package info.zalbebex.pro.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.privenix.core.base.BaseFragment

class CouponFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The inflater and container are not used; the ComposeView is created from the fragment's
        // context and returned for the fragment manager to attach.
        val composeView = ComposeView(requireContext())
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent(ComposableSingletonsCouponFragmentKt.lambda2)
        return composeView // return the view
    }

    override fun initView(view: View?) {
    }

    override fun getLayoutId() = 0

    override fun loadData() {
    }

    override fun initData(savedInstanceState: Bundle?) {

    }
}
