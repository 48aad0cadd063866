/*
 * Shows the rule list in Compose and wires its back, add and item callbacks either to finishing
 * the activity or to opening the rule editor.
 */
package info.zalbebex.pro.ui.activity

import android.os.Bundle
import androidx.compose.runtime.Composable
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.ui.compose.RuleListScreen

class RuleListActivity : DiBaseActivity() {

    @Composable
    override fun ContentComposable() {
        // A null domain opens the editor for a new rule, while a tapped item passes its domain so
        // that rule is edited.
        RuleListScreen(
            onBack = { finish() },
            onAdd = { EditRuleActivity.start(this, null) },
            onItem = { domain -> EditRuleActivity.start(this, domain) }
        )
    }

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initViews(savedInstanceState: Bundle?) {}

    override fun afterCreate() {}
}
