package info.zalbebex.pro.ui.compose

/** State of a comic download task. */
enum class DownloadStatus {
    DOWNLOADING,
    PAUSED,
    COMPLETED,
}

/**
 * One row of the comic download page. url holds the chapter name; progress/totalSize are the
 * pictures done and to do; downloadedCount/totalCount the results of a finished task.
 */
data class DownloadTaskItem(
    val comicId: String,
    val title: String,
    val url: String,
    val progress: Int = 0,
    val totalSize: Int = 0,
    val status: DownloadStatus,
    val fileSize: Long = 0,
    val downloadedCount: Int = 0,
    val totalCount: Int = 0,
    val filePath: String = "",
)
