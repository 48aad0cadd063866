/*
 * Shows the schedule screen in Compose; its back callback just finishes the activity, and the base
 * class's setup hooks are left empty.
 */
package info.zalbebex.pro.ui.activity

import android.os.Bundle
import androidx.compose.runtime.Composable
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.ui.compose.ScheduleScreen

class ScheduleActivity : DiBaseActivity() {

    @Composable
    override fun ContentComposable() {
        ScheduleScreen(
            onBack = { finish() }
        )
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initViews(savedInstanceState: Bundle?) {}

    override fun afterCreate() {}
}
