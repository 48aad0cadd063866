/*
 * Tracks the video-watching task: videos watched today, a cooldown between watches and the score
 * in TaskState. loadState restores the count and last watch time from SharedPreferences, resets
 * the count on a new day and resumes any unfinished cooldown. recordVideoWatched persists the new
 * count with a timestamp, adds the reward and restarts the 60-second countdown. setHint and
 * setProgress write the hint, public name and total score directly.
 */
package info.zalbebex.pro.ui.compose.viewmodel

import android.app.Application
import android.content.Context
import android.text.format.DateUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import info.zalbebex.pro.ui.compose.TaskState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TaskViewModel(application: Application) : AndroidViewModel(application) {

    private val _state = MutableStateFlow(TaskState())
    val state: StateFlow<TaskState> = _state.asStateFlow()


    private var cooldownJob: Job? = null

    private val prefsName = "task_prefs"
    private val watchedCountKey = "video_watched_count"
    private val lastVideoTimeKey = "last_video_time"
    private val cooldownSeconds = 60

    init {
        loadState()
    }

    private fun loadState() {
        val prefs = getApplication<Application>()
            .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        val lastTime = prefs.getLong(lastVideoTimeKey, 0L)

        // 检查是否为新的一天
        val today = DateUtils.isToday(lastTime)
        var count = prefs.getInt(watchedCountKey, 0)

        // A lastTime of 0 means nothing was ever recorded, so only a stored time from an earlier
        // day (in the device's local time zone) clears the count.
        if (!today && lastTime != 0L) {
            // 如果不是今天，则重置计数
            count = 0
            prefs.edit().putInt(watchedCountKey, 0).apply()
        }

        val now = System.currentTimeMillis()
        // Example: a last watch 45 s ago gives elapsed 45 and leaves 15 s of cooldown; with
        // lastTime 0, elapsed is huge and the cooldown is 0.
        val elapsed = (now - lastTime) / 1000 // 秒数

        val cooldownRemaining = if (elapsed < cooldownSeconds) {
            (cooldownSeconds - elapsed).toInt()
        } else {
            0
        }

        _state.update {
            it.copy(
                videoWatchedCount = count,
                videoCooldownSeconds = cooldownRemaining
            )
        }

        if (cooldownRemaining > 0) {
            startCooldownTimer(cooldownRemaining)
        }
    }

    private fun startCooldownTimer(seconds: Int) {
        // Cancelling the previous job keeps only one countdown running, so a restart does not let
        // two loops decrement the same field.
        cooldownJob?.cancel()
        cooldownJob = viewModelScope.launch {
            // 每秒递减剩余冷却时间
            var remaining = seconds
            while (remaining > 0) {
                delay(1000)
                remaining--
                _state.update { it.copy(videoCooldownSeconds = remaining) }
            }
        }
    }

    fun recordVideoWatched() {
        val prefs = getApplication<Application>()
            .getSharedPreferences(prefsName, Context.MODE_PRIVATE)

        val newCount = _state.value.videoWatchedCount + 1
        val now = System.currentTimeMillis()

        prefs.edit()
            .putInt(watchedCountKey, newCount)
                .putLong(lastVideoTimeKey, now)
                .apply()

        _state.update {
            // The reward comes from videoRewardScore in the current state and is added inside
            // update.
            var currentScore = it.totalScore + it.videoRewardScore
            it.copy(
                totalScore = currentScore,
                videoWatchedCount = newCount,
                videoCooldownSeconds = cooldownSeconds
            )
        }
        startCooldownTimer(cooldownSeconds)


    }

    fun setHint(adTaskHint: String, integer: Int? = null) {
        _state.update {
            // A null integer keeps the current total, so callers can change only the hint.
            it.copy(
                totalScore = integer ?: it.totalScore,
                adTaskHint = adTaskHint
            )
        }
    }

    fun setProgress(progress: Int = 0, wxPublicName: String? = null) {
        _state.update {
            // totalScore is replaced by progress, which is 0 when the argument is omitted.
            it.copy(
                totalScore = progress,
                wxPublicName = wxPublicName ?: it.wxPublicNameValue
            )
        }
    }

}
