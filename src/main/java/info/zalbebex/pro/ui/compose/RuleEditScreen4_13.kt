/*
 * Renders the notice shown before AI rule generation: a lead line, then a highlighted cost line,
 * then two hint lines. The hint lines are chosen by the pending edit event held in the shared
 * state.
 */
package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class RuleEditScreen4_13(
    private val state: MutableState<RuleEditEvent>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val state = this.state
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("使用 AI 智能生成规则将消耗 ")
            // The cost line gets vertical padding and is drawn in the theme's primary color at 18
            // sp bold, so it stands apart from the plain lines around it.
            Text(
                text = "1000 积分",
                modifier = Modifier.padding(vertical = 4.dp),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            // Only GenerateSearchRule picks the search-URL hints. Any other event falls to the
            // detail-page hints, which carry a longer time estimate.
            if (getEditEvent(state) == RuleEditEvent.GenerateSearchRule) {
                Text("请尽量使用结果在5个以内的搜索URL，避免数据太多AI解析太慢!")
                Text("预计耗时10秒以上，完成前请勿关闭页面!\n若规则保存后APP搜索不到可联系客服处理!")
            } else {
                Text("请尽量使用12集以内（若网站支持换线路则必须使用存在多线路）的详情页URL，避免数据太多AI解析太慢!")
                Text("预计耗时20秒以上，完成前请勿关闭页面!\n若点击详情报错可联系客服处理!")
            }
        }
    }
}
