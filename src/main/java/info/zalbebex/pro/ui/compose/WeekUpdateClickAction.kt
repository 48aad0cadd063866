/*
 * Turns one weekly update into a click callback that opens its detail screen.
 */
package info.zalbebex.pro.ui.compose

import android.app.Activity
import android.content.Context
import info.zalbebex.pro.mvp.model.entity.WeekUpdate
import info.zalbebex.pro.util.UIHelper

class WeekUpdateClickAction(
    private val context: Context,
    private val update: WeekUpdate,
) : () -> Unit {
    override fun invoke() {
        // Context must be an Activity, or this cast throws.
        UIHelper.openAnimeDetail(context as Activity, update.title, update.link)
    }
}
