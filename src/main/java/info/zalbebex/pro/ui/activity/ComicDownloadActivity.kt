/*
 * Hosts the comic download screen by wiring a view model to ComicDownloadScreen. The collected
 * view model state goes down to the screen, and each user action goes back to the view model
 * through a method reference, so task changes return only as new state.
 */
package info.zalbebex.pro.ui.activity

import android.os.Bundle
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import info.zalbebex.pro.init.DiBaseActivity
import info.zalbebex.pro.ui.compose.ComicDownloadScreen
import info.zalbebex.pro.ui.compose.viewmodel.ComicDownloadViewModel

class ComicDownloadActivity : DiBaseActivity() {
    private lateinit var viewModel: ComicDownloadViewModel

    /**
     * The base class setup hooks stay empty because all setup happens in ContentComposable.
     */
    override fun initData(bundle: Bundle?) {
    }

    override fun initViews(bundle: Bundle?) {
    }

    override fun afterCreate() {
    }

    @Composable
    override fun ContentComposable() {
        // 初始化ViewModel
        viewModel = ViewModelProvider(this)[ComicDownloadViewModel::class.java]
        Surface(
            modifier = Modifier.Companion.fillMaxSize(),
            color = MaterialTheme.colorScheme.background
        ) {
            // Each new state value recomposes the screen below.
            val state by viewModel.state.collectAsState()
            ComicDownloadScreen(
                state = state,
                onBackClick = { finish() },
                onPauseTask = viewModel::pauseDownload,
                onResumeTask = viewModel::resumeDownload,
                onCancelTask = viewModel::cancelDownload,
                onDeleteTask = viewModel::deleteCompletedTask,
                onOpenFolder = viewModel::openFolder,
                onFilterChange = viewModel::setSelectedIndex,
                onTaskClick = viewModel::selectTask
            )
        }
    }
}
