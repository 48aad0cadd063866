package info.zalbebex.pro.ui.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import info.zalbebex.pro.ui.theme.MyTheme

/**
 * Comic downloads: tab 0 lists running and paused tasks, tab 1 finished ones. A tap expands a row
 * to show its actions; the callbacks get the task's comicId (the folder action its path).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComicDownloadScreen(
    state: ComicDownloadState,
    onBackClick: () -> Unit,
    onPauseTask: (String) -> Unit,
    onResumeTask: (String) -> Unit,
    onCancelTask: (String) -> Unit,
    onDeleteTask: (String) -> Unit,
    onOpenFolder: (String) -> Unit,
    onFilterChange: (Int) -> Unit,
    onTaskClick: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().statusBarsPadding()) {
        TopAppBar(
            title = { Text("漫画下载") },
            navigationIcon = {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                }
            }
        )
        TabRow(selectedTabIndex = state.selectedTab) {
            listOf("下载中", "已完成").forEachIndexed { index, title ->
                Tab(selected = state.selectedTab == index, onClick = { onFilterChange(index) }, text = { Text(title) })
            }
        }
        val tasks = if (state.selectedTab == 0) state.downloadTasks else state.completedTasks
        if (tasks.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无任务", color = MyTheme.colors.onSurfaceVariant)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                items(tasks, key = { it.comicId }) { task ->
                    DownloadTaskRow(
                        task = task,
                        expanded = state.expandedTaskId == task.comicId,
                        onClick = { onTaskClick(task.comicId) },
                        onPause = { onPauseTask(task.comicId) },
                        onResume = { onResumeTask(task.comicId) },
                        onCancel = { onCancelTask(task.comicId) },
                        onDelete = { onDeleteTask(task.comicId) },
                        onOpenFolder = { onOpenFolder(task.filePath) },
                    )
                }
            }
        }
    }
}

@Composable
private fun DownloadTaskRow(
    task: DownloadTaskItem,
    expanded: Boolean,
    onClick: () -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onCancel: () -> Unit,
    onDelete: () -> Unit,
    onOpenFolder: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(MyTheme.colors.surface)
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        Text(task.title, color = MyTheme.colors.onSurface, fontSize = 15.sp)
        Text(task.url, color = MyTheme.colors.onSurfaceVariant, fontSize = 12.sp)
        when (task.status) {
            DownloadStatus.COMPLETED -> Text(
                "成功 ${task.downloadedCount} · 失败 ${task.totalCount - task.downloadedCount}",
                color = MyTheme.colors.onSurfaceVariant,
                fontSize = 12.sp
            )
            else -> {
                LinearProgressIndicator(
                    progress = { if (task.totalSize > 0) task.progress.toFloat() / task.totalSize else 0f },
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                )
                Text(
                    (if (task.status == DownloadStatus.PAUSED) "已暂停 " else "下载中 ") + "${task.progress}/${task.totalSize}",
                    color = MyTheme.colors.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
        }
        if (expanded) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                when (task.status) {
                    DownloadStatus.DOWNLOADING -> {
                        TextButton(onClick = onPause) { Text("暂停") }
                        TextButton(onClick = onCancel) { Text("取消") }
                    }
                    DownloadStatus.PAUSED -> {
                        TextButton(onClick = onResume) { Text("继续") }
                        TextButton(onClick = onCancel) { Text("取消") }
                    }
                    DownloadStatus.COMPLETED -> {
                        TextButton(onClick = onOpenFolder) { Text("打开文件夹") }
                        TextButton(onClick = onDelete) { Text("删除") }
                    }
                }
            }
        }
    }
}
