package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.LifecycleResumeEffect
import info.zalbebex.pro.mvp.model.webs.dynamic.LocalRuleCacheManager
import info.zalbebex.pro.ui.theme.MyTheme

/**
 * The local site rules (name and domain), read again each time the page comes back to the front,
 * so rules saved in the editor show up. A tap reports the rule's domain.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RuleListScreen(onBack: () -> Unit, onAdd: () -> Unit, onItem: (String) -> Unit) {
    val metas = remember { mutableStateOf<List<LocalRuleCacheManager.SiteRuleMeta>>(emptyList()) }
    LifecycleResumeEffect(Unit) {
        metas.value = LocalRuleCacheManager.getInstance().getRuleMetas()
        onPauseOrDispose { }
    }

    Column(modifier = Modifier.fillMaxSize().background(MyTheme.colors.background).statusBarsPadding()) {
        TopAppBar(
            title = { Text("本地规则") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                }
            },
            actions = {
                IconButton(onClick = onAdd) {
                    Icon(Icons.Filled.Add, contentDescription = "添加规则")
                }
            }
        )
        if (metas.value.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无规则, 点击右上角添加", color = MyTheme.colors.onSurfaceVariant)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                items(metas.value) { meta ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onItem(meta.domain) }
                            .background(MyTheme.colors.surface)
                            .padding(horizontal = 16.dp, vertical = 12.dp)
                    ) {
                        Text(meta.siteName ?: "", color = MyTheme.colors.onSurface, fontSize = 16.sp)
                        Text(meta.domain ?: "", color = MyTheme.colors.onSurfaceVariant, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}
