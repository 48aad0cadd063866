/*
 * Shows short TV content through ShortTvScreen, bound to a ShortTvViewModel scoped to the host
 * activity. The type and url arguments are copied into the view model in initData, and the keyword
 * stored under "key" is read when the screen composes. loadWithKey stores the keyword and loads
 * only when the view model has no items for it. refreshWithKey stores the keyword but calls an
 * empty refreshData.
 */
package info.zalbebex.pro.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider

import com.privenix.core.base.BaseLazyFragment

import info.zalbebex.pro.ui.compose.ShortTvScreen
import info.zalbebex.pro.ui.compose.model.ShortTvViewModel
import info.zalbebex.pro.ui.theme.ZalbebexTheme

class ShortTvFragment : BaseLazyFragment() {

    companion object

    /**
     * Scoped to the activity, so every fragment of this class in that activity shares one instance
     * and its per-keyword results.
     */
    private val viewModel: ShortTvViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ShortTvViewModel::class.java)
    }

    /**
     * Missing arguments or a missing key yield an empty string, which lazyLoad treats as nothing
     * to load.
     */
    private fun readKeyArgument(): String = arguments?.getString("key").orEmpty()

    override fun getContentView(): View {
        return ComposeView(requireContext()).apply {
            consumeWindowInsets = false
            setContent {
                ZalbebexTheme {
                    ShortTvScreen(viewModel, readKeyArgument())
                }
            }
        }
    }


    override fun getLayoutId(): Int {
        return 0
    }

    override fun initView(view: View?) {
    }

    override fun initData(savedInstanceState: android.os.Bundle?) {
        // With no arguments the view model fields stay unchanged; a missing key becomes an empty
        // string.
        arguments?.apply {
            viewModel.type = getString("type", "")
            viewModel.url = getString("url", "")
        }

    }

    override fun loadWithKey(key: String) {
        // If the fragment has no arguments, the key is not stored, and lazyLoad then sees an empty
        // key and does nothing.
        arguments?.putString("key", key)
        lazyLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun refreshWithKey(key: String) {
        arguments?.putString("key", key)
        refreshData()
    }

    override fun lazyLoad() {
        // 当前关键词尚无结果时才请求
        val currentKey = readKeyArgument()
        // For example, a key "drama" with no entry or an empty list triggers a load, while a
        // non-empty cached list skips the request.
        if (currentKey.isNotEmpty() && viewModel.itemsByKeyword[currentKey].isNullOrEmpty()) {
            viewModel.loadData(currentKey, false, false)
        }
    }

    override fun refreshData() {

    }


}
