package info.zalbebex.pro.ui.compose

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import info.zalbebex.pro.mvp.model.entity.ShortTvSearchResult
import info.zalbebex.pro.ui.compose.model.ShortTvViewModel
import info.zalbebex.pro.ui.fragment.ShowShortTvFragment2
import info.zalbebex.pro.util.EmptyUtil
import info.zalbebex.pro.util.UIHelper

/**
 * Opening requires an Activity context, and the tv branch a FragmentActivity; any other context
 * throws ClassCastException.
 */
class ShortTvItemClick(
    private val model: ShortTvViewModel,
    private val item: ShortTvSearchResult.Item,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        val currentOrigin = model.type
        // A non-empty origin without "tv" (e.g. fq_comics) opens a detail screen; an empty or a
        // "tv"/"short_tv" origin shows the sheet, as in ShortTvFragment2.
        if (!EmptyUtil.isEmpty(currentOrigin) && !currentOrigin.contains("tv")) {
            UIHelper.openAnimeDetailWithCover(context as Activity, item.title, item.link, item.cover)
        } else {
            ShowShortTvFragment2
                .newInstance(item.link)
                .show((context as FragmentActivity).supportFragmentManager, "show_tv")
        }
    }
}
