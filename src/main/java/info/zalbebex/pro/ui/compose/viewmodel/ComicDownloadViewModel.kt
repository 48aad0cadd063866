/*
 * Holds the comic download screen's state as a StateFlow: an active task list, a completed task
 * list, the selected tab and one expanded task id. On creation it initialises the shared
 * ComicDownloadManager, loads that manager's active and finished tasks into the state, and
 * registers a receiver for progress and completion broadcasts. Those broadcasts patch the lists in
 * place, matching entries by comicId. User actions call the manager first and then rewrite the
 * state to match, and onCleared unregisters the receiver.
 */
package info.zalbebex.pro.ui.compose.viewmodel

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.privenix.core.utils.LogUtils
import info.zalbebex.pro.ui.compose.ComicDownloadState
import info.zalbebex.pro.ui.compose.DownloadStatus
import info.zalbebex.pro.ui.compose.DownloadTaskItem
import info.zalbebex.pro.util.ComicDownloadManager
import info.zalbebex.pro.util.UIHelper
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the comic download screen
 * Uses ComicDownloadManager for download management
 */
class ComicDownloadViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "ComicDownloadViewModel"
    /**
     * Only this class writes the state; the UI reads the read-only view below, so every change
     * goes through update or copy.
     */
    private val mutableState = MutableStateFlow(ComicDownloadState())
    val state: StateFlow<ComicDownloadState> = mutableState.asStateFlow()

    // Download manager instance
    private val downloadManager = ComicDownloadManager.getInstance(application)

    // Broadcast receiver for progress and completion updates
    private var receiver: BroadcastReceiver? = null

    /**
     * The manager is initialised before loadDownloadTasks because that method reads its task
     * lists. The receiver is registered last, after the load has been launched.
     */
    init {
        // Initialize download manager
        downloadManager.init(application)

        // Load download tasks
        loadDownloadTasks()

        // Register broadcast receiver
        registerReceiver()
    }

    /**
     * Load download tasks from ComicDownloadManager
     */
    private fun loadDownloadTasks() {
        // Runs in viewModelScope, so the load is cancelled together with the ViewModel. Active
        // tasks map to PAUSED or DOWNLOADING from their paused flag.
        viewModelScope.launch {
            val activeTasks = downloadManager.getActiveTasks()
            val finishedTasks = downloadManager.getFinishedTasks()

            // Convert to UI state
            val downloadItems = activeTasks.map { taskInfo ->
                DownloadTaskItem(
                    comicId = taskInfo.comicId,
                    title = taskInfo.title,
                    url = taskInfo.url,
                    progress = taskInfo.progress,
                    totalSize = taskInfo.totalCount,
                    status = if (taskInfo.paused) DownloadStatus.PAUSED else DownloadStatus.DOWNLOADING,
                    fileSize = taskInfo.fileSize
                )
            }

            // Every finished task is shown as COMPLETED. A null filePath becomes an empty string,
            // which later makes deleteCompletedTask skip file deletion for that entry.
            val completedItems = finishedTasks.map { taskInfo ->
                DownloadTaskItem(
                    comicId = taskInfo.comicId,
                    title = taskInfo.title,
                    url = taskInfo.url,
                    status = DownloadStatus.COMPLETED,
                    downloadedCount = taskInfo.completedCount,
                    totalCount = taskInfo.completedTotal,
                    filePath = taskInfo.filePath ?: ""
                )
            }

            // Both lists are replaced wholesale, while selectedTab and expandedTaskId keep their
            // current values.
            mutableState.update { currentState ->
                currentState.copy(
                    downloadTasks = downloadItems,
                    completedTasks = completedItems
                )
            }
        }
    }

    /**
     * Register broadcast receiver for progress and completion updates
     */
    private fun registerReceiver() {
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent is ignored. Actions other than the two registered ones match no
                // branch and do nothing.
                if (intent == null) return
                when (intent.action) {
                    "info.zalbebex.pro.action.DOWNLOAD_PROGRESS" -> {
                        // A missing task_id yields null, and updateTaskProgress drops the
                        // broadcast. Missing int extras read as 0.
                        val comicId = intent.getStringExtra("task_id")
                        val current = intent.getIntExtra("current", 0)
                        val total = intent.getIntExtra("total", 0)
                        val chapterName = intent.getStringExtra("chapter_name") ?: ""
                        updateTaskProgress(comicId, current, total, chapterName)
                    }

                    "info.zalbebex.pro.action.DOWNLOAD_COMPLETE" -> {
                        val comicId = intent.getStringExtra("task_id")
                        val downloadedCount = intent.getIntExtra("success_count", 0)
                        // The fail_count extra is passed as the failure count, and
                        // handleDownloadComplete adds it to the success count. For example, 8
                        // successes and 2 failures give a total of 10.
                        val totalCount = intent.getIntExtra("fail_count", 0)
                        val filePath = intent.getStringExtra("save_dir") ?: ""
                        // The chapter_name extra becomes the completed item's url, while the title
                        // is kept from the active entry.
                        val title = intent.getStringExtra("chapter_name") ?: ""
                        handleDownloadComplete(comicId, downloadedCount, totalCount, filePath, title)
                    }
                }
            }
        }

        val filter = IntentFilter().apply {
            addAction("info.zalbebex.pro.action.DOWNLOAD_PROGRESS")
            addAction("info.zalbebex.pro.action.DOWNLOAD_COMPLETE")
        }

        // The receiver is registered on the application context, so it outlives any activity and
        // must be removed in onCleared. RECEIVER_NOT_EXPORTED stops other apps from delivering
        // these actions to it, and ContextCompat applies the flag across platform versions.
        ContextCompat.registerReceiver(
            getApplication<Application>(),
            receiver,
            filter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }


    /**
     * Update task progress
     */
    private fun updateTaskProgress(taskId: String?, current: Int, total: Int, chapterName: String) {
        // Progress without a task id cannot be matched to any entry, so it is dropped.
        if (taskId == null) return
        viewModelScope.launch {
            // MutableStateFlow.update retries the lambda if the state changed concurrently, so the
            // lambda only builds new copies. If no entry has this id, the list comes out
            // unchanged.
            mutableState.update { currentState ->
                val updatedTasks = currentState.downloadTasks.map { task ->
                    if (task.comicId == taskId) {
                        // Progress and total are overwritten, and the url field receives the
                        // current chapter name. The status is left untouched, so a paused entry
                        // stays paused.
                        task.copy(
                            progress = current,
                            totalSize = total,
                            url = chapterName
                        )
                    } else {
                        task
                    }
                }
                currentState.copy(downloadTasks = updatedTasks)
            }
        }
    }

    /**
     * Handle download complete
     */
    private fun handleDownloadComplete(taskId: String?, successCount: Int, failCount: Int, saveDir: String, chapterName: String) {
        // A completion without a task id neither moves an entry nor reaches the manager.
        if (taskId == null) return
        viewModelScope.launch {
            // Find the task in downloading list
            val taskItem = mutableState.value.downloadTasks.find { task ->
                task.comicId == taskId
            }

            // The entry is moved only if it is still in the active list, for example not already
            // cancelled. The manager's completeTask below runs in either case.
            taskItem?.let { item ->
                // Move to completed list
                val completedItem = DownloadTaskItem(
                    comicId = taskId,
                    title = item.title,
                    url = chapterName,
                    status = DownloadStatus.COMPLETED,
                    downloadedCount = successCount,
                    totalCount = successCount + failCount,
                    filePath = saveDir
                )

                mutableState.update { currentState ->
                    val updatedDownloadTasks = currentState.downloadTasks.filter { task ->
                        task.comicId != taskId
                    }
                    // The completed item is appended to the end of the list without checking for
                    // an existing entry with the same id.
                    val updatedCompletedTasks = currentState.completedTasks + completedItem
                    currentState.copy(
                        downloadTasks = updatedDownloadTasks,
                        completedTasks = updatedCompletedTasks
                    )
                }
            }

            // Update download manager
            downloadManager.completeTask(taskId, successCount, successCount + failCount, saveDir, chapterName)
        }
    }

    /**
     * Pause download task
     */
    fun pauseDownload(taskId: String) {
        // The manager is paused first, and then only the status changes; progress and total keep
        // their last values.
        LogUtils.log(TAG, "Pause download: $taskId")

        // Pause in download manager
        downloadManager.pauseDownload(taskId)

        // Update UI state
        mutableState.update { currentState ->
            val updatedTasks = currentState.downloadTasks.map { task ->
                if (task.comicId == taskId) {
                    task.copy(status = DownloadStatus.PAUSED)
                } else {
                    task
                }
            }
            currentState.copy(downloadTasks = updatedTasks)
        }
    }

    /**
     * Resume download task
     */
    fun resumeDownload(taskId: String) {
        // Mirrors pauseDownload: the manager resumes first, and then the matching entry's status
        // returns to DOWNLOADING.
        LogUtils.log(TAG, "Resume download: $taskId")

        // Resume in download manager
        downloadManager.resumeDownload(taskId)

        // Update UI state
        mutableState.update { currentState ->
            val updatedTasks = currentState.downloadTasks.map { task ->
                if (task.comicId == taskId) {
                    task.copy(status = DownloadStatus.DOWNLOADING)
                } else {
                    task
                }
            }
            currentState.copy(downloadTasks = updatedTasks)
        }
    }

    /**
     * Cancel download
     */
    fun cancelDownload(taskId: String) {
        // The task is stopped in the manager and removed from the active list only. The completed
        // list and any files on disk are not touched.
        LogUtils.log(TAG, "Cancel download: $taskId")

        // Stop download in manager
        downloadManager.stopDownload(taskId)

        // Remove from list
        mutableState.update { currentState ->
            val updatedTasks = currentState.downloadTasks.filter { task ->
                task.comicId != taskId
            }
            currentState.copy(downloadTasks = updatedTasks)
        }
    }

    /**
     * Open folder
     */
    fun openFolder(path: String) {
        // Any failure in building the URI or starting the chooser is caught and logged, so the
        // call never throws to the UI.
        LogUtils.log(TAG, "Open folder: $path")
        try {
            val context = getApplication<Application>()
            // Other apps get the folder as a FileProvider URI with read access; the chooser is
            // started from the application context, so it needs a new task too.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = UIHelper.getFileUri(File(path))
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(Intent.createChooser(intent, "打开文件夹").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            LogUtils.log(TAG, "Failed to open folder: ${e.message}")
        }
    }

    /**
     * Delete completed task
     */
    fun deleteCompletedTask(taskId: String) {
        // File deletion runs synchronously on the calling thread before the entry is removed from
        // the state.
        LogUtils.log(TAG, "Delete completed task: $taskId")

        // Find task to get file path
        val task = mutableState.value.completedTasks.find { it.comicId == taskId }

        // Delete files if exist
        task?.let {
            // An empty path, as produced for finished tasks with a null filePath, skips deletion.
            // The list entry is still removed below.
            if (it.filePath.isNotEmpty()) {
                deleteFiles(it.filePath)
            }
        }

        // Remove from list
        mutableState.update { currentState ->
            val updatedTasks = currentState.completedTasks.filter { task ->
                task.comicId != taskId
            }
            currentState.copy(completedTasks = updatedTasks)
        }
    }

    /**
     * Delete files
     */
    private fun deleteFiles(path: String) {
        try {
            val directory = File(path)
            // Only an existing directory is deleted. A missing path or a plain file is left alone,
            // and the Boolean result of deleteRecursively, which reports partial failure, is
            // ignored.
            if (directory.exists() && directory.isDirectory) {
                directory.deleteRecursively()
            }
        } catch (e: Exception) {
            LogUtils.log(TAG, "Failed to delete files: ${e.message}")
        }
    }

    /**
     * Set selected tab
     */
    fun setSelectedIndex(index: Int) {
        // The index is stored as given, with no range check against the available tabs.
        mutableState.update { currentState ->
            currentState.copy(selectedTab = index)
        }
    }

    /**
     * Select task, or clear the selection when it is already selected
     */
    fun selectTask(taskId: String) {
        // Only one task can be expanded at a time. With "a" expanded, selecting "a" gives null and
        // selecting "b" gives "b".
        mutableState.update { currentState ->
            currentState.copy(
                expandedTaskId = if (currentState.expandedTaskId == taskId) null else taskId
            )
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unregister broadcast receiver
        receiver?.let {
            try {
                // Unregistering throws if the receiver is not currently registered, so the
                // exception is caught and logged instead of crashing during teardown.
                getApplication<Application>().unregisterReceiver(it)
            } catch (e: Exception) {
                LogUtils.log(TAG, "Failed to unregister receiver: ${e.message}")
            }
        }
    }
}
