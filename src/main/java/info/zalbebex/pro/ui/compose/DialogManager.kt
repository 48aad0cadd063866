package info.zalbebex.pro.ui.compose

import androidx.compose.runtime.mutableStateListOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 对话框管理器 - 负责对话框的显示、隐藏和管理
 *
 * 特点：
 * - 使用协程处理对话框生命周期
 * - 在主线程修改对话框状态
 * - 支持同一页面多个对话框同时存在
 */
class DialogManager {

    // 使用 SnapshotStateList 存储多个对话框配置
    private val _dialogConfigs = mutableStateListOf<DialogConfig>()

    /**
     * 获取所有对话框配置
     */
    val dialogConfigs: List<DialogConfig>
        get() = _dialogConfigs

    /**
     * 添加对话框（统一方法）
     *
     * @param config 对话框配置
     */
    fun addDialog(config: DialogConfig) {
        // Adds on the caller's thread; showDialog switches to the main thread first.
        _dialogConfigs.add(config)
    }

    /**
     * 在线程安全的环境中显示对话框
     *
     * 使用协程确保对话框显示的时序正确，适合在后台线程中使用
     *
     * @param config 对话框配置
     */
    suspend fun showDialog(config: DialogConfig) {
        // 确保在主线程修改通知，但不阻塞等待
        withContext(Dispatchers.Main) {
            _dialogConfigs.add(config)
        }
    }

    /**
     * 隐藏指定的对话框
     *
     * @param configId 对话框ID
     */
    fun dismissDialog(configId: String) {
        // Only the first config with this id is used; an unknown id does nothing.
        val config = _dialogConfigs.find { it.id == configId }
        // onDismiss runs before removal, so the config is still listed during the callback.
        config?.onDismiss?.invoke()
        config?.let { _dialogConfigs.remove(it) }
    }

}
