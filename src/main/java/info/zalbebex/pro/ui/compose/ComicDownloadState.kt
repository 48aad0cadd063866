package info.zalbebex.pro.ui.compose

/**
 * 下载管理页面的状态数据类
 *
 * @property downloadTasks 下载任务列表
 * @property completedTasks 已完成任务列表
 * @property selectedTab 当前选中的选项卡
 * @property isLoading 是否正在加载
 * @property expandedTaskId 当前展开的任务 ID
 */
data class ComicDownloadState(
    val downloadTasks: List<DownloadTaskItem> = emptyList(),
    val completedTasks: List<DownloadTaskItem> = emptyList(),
    val selectedTab: Int = 0,
    val isLoading: Boolean = false,
    val expandedTaskId: String? = null
)
