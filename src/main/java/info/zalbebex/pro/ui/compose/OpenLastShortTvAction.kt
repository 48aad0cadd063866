/*
 * Shows a fragment that resumes the view model's last play, packaged as a no-argument callback.
 */
package info.zalbebex.pro.ui.compose

import android.content.Context
import androidx.fragment.app.FragmentActivity
import info.zalbebex.pro.ui.compose.model.ShortTvViewModel
import info.zalbebex.pro.ui.fragment.ShowShortTvFragment2

/* local */ class OpenLastShortTvAction(
    private val model: ShortTvViewModel,
    private val context: Context
) : Function0<Unit> {
    override operator fun invoke() {
        with(model) {
            // Both !! reads require lastPlay to hold a value, or NullPointerException is thrown.
            val fragment = ShowShortTvFragment2.newInstanceAt(
                lastPlay.value!!.url,
                lastPlay.value!!.position
            )
            // The cast requires the context to be a FragmentActivity.
            fragment.show(
                (context as FragmentActivity).supportFragmentManager,
                "show_tv"
            )
        }
    }
}
