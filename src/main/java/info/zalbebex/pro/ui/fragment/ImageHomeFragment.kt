/*
 * Fills the fragment with one drawable scaled with Fit, so the whole image stays visible. Every
 * lifecycle and loading hook is empty because the screen loads no data.
 */
package info.zalbebex.pro.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource

import com.privenix.core.base.BaseLazyFragment

import info.zalbebex.pro.R

class ImageHomeFragment : BaseLazyFragment() {
    override fun refreshData() {

    }

    override fun getContentView(): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, so the
            // image is composed again whenever the view is recreated.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                Image(
                    painter = painterResource(id = R.drawable.bg), contentDescription = null,
                    contentScale = ContentScale.Fit, modifier = Modifier.fillMaxSize()
                )
            }
        }
    }


    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView(view: View?) {
    }


    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun lazyLoad() {

    }
}
