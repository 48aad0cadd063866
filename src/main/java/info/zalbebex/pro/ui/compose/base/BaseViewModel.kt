package info.zalbebex.pro.ui.compose.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel base with one helper: runs a request off the main thread and hands its result or
 * error back on the main thread.
 */
open class BaseViewModel : ViewModel() {

    fun <T> launchRequest(
        block: suspend () -> T,
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit = {},
    ) {
        viewModelScope.launch {
            val result = try {
                withContext(Dispatchers.IO) { block() }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                e.printStackTrace()
                onError(e)
                return@launch
            }
            onSuccess(result)
        }
    }
}
