/*
 * Title of the help dialog. It reads helpDialogField from the observed edit state and shows the
 * search-rule heading only for HelpType.SEARCH, and the detail-rule heading for any other value.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.text.font.FontWeight

private class RuleEditScreen4_8(
    private val state: State<RuleEditState>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = if (getEditState(state).helpDialogField == HelpType.SEARCH) "搜索规则字段说明" else "详情规则字段说明",
            fontWeight = FontWeight.Bold
        )
    }
}
